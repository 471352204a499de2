/*
 * Handles a tapped push message from the Umeng push SDK. It parses the JSON in the "body" extra
 * into a UMessage, records the click with UTrack, and starts the activity whose class name the
 * message carries. The custom payload is handed on as an action for that screen to route.
 */
package cc.dranevan.tools.parseraction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService  {

    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            //可以通过MESSAGE_BODY取得消息体
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            UmLog.d(TAG, "message=" + message);
            UmLog.d(TAG, "custom=" + msg.custom);
            UmLog.d(TAG, "title=" + msg.title);
            UmLog.d(TAG, "text=" + msg.text);

            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            Class<?> activityClass = Class.forName(msg.activity);
            Intent activityIntent = new Intent(context, activityClass);
            // A service context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Forwards all incoming extras, including "body", to the opened activity as its
            // "launchBundle", with the message's custom content as the deep link under "action".
            Bundle launchBundle = new Bundle(intent.getExtras());
            launchBundle.putString("action", msg.custom);
            activityIntent.putExtra("launchBundle", launchBundle);
            context.startActivity(activityIntent);

        } catch (Exception e) {
            // A missing body, bad JSON or unknown class name all end here: only the exception
            // message is logged and no screen opens.
            UmLog.e(TAG, e.getMessage());
        }
    }

}

/*
 * Runs a startup sync on a background HandlerThread: each start request becomes a message whose
 * handler calls fetchInitData with that request's start id. That call saves any returned token.
 * Only when the server's level version is higher than the stored one does it hand off to
 * syncLevelVersion, which downloads and saves the score levels. Every shown callback ends in
 * stopSelf(startId), so the service stops once its latest request completes. onCreate must build
 * the handler before onStart posts to it.
 */
package cc.dranevan.service;

import rx.Observable;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import rx.subjects.PublishSubject;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.modle.InitData;
import cc.dranevan.tools.prefs.InitSettings;
import cc.dranevan.tools.prefs.LevelSettings;

import com.google.gson.JsonObject;

public class InitService extends Service {

  public PublishSubject<ActivityState> lifecycleSubject = PublishSubject.create();
  /**
   * Chooses the restart mode that onStartCommand returns; it must be set before a start request
   * arrives to affect that request.
   */
  private boolean redeliverIntent;
  private volatile InitService.ServiceHandler handler;
  private volatile Looper looper;
  private String tag = "InitService";

  public static void start(Context context) {
    Intent it = new Intent(context, InitService.class);
    context.startService(it);
  }

  public void setRedeliverIntent(boolean redeliverIntent) {
    this.redeliverIntent = redeliverIntent;
  }

  @Override public void onCreate() {
    super.onCreate();
    // The looper of this thread runs every fetch, so the network calls begin off the main thread.
    HandlerThread thread = new HandlerThread("IntentService[" + tag + "]");
    thread.start();
    this.looper = thread.getLooper();
    this.handler = new InitService.ServiceHandler(this.looper);
  }

  /**
   * The start id goes into arg1 and the intent into obj; ServiceHandler.handleMessage unpacks them
   * on the worker thread.
   */
  @Override public void onStart(@Nullable Intent intent, int startId) {
    Message msg = this.handler.obtainMessage();
    msg.arg1 = startId;
    msg.obj = intent;
    this.handler.sendMessage(msg);
  }

  @Override public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    this.onStart(intent, startId);
    // With redeliverIntent true, a killed service is restarted with its last intent; otherwise it
    // is not restarted.
    return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
  }

  @Override public void onDestroy() {
    // Quitting the looper ends the worker thread, and messages still queued are dropped.
    this.looper.quit();
    Log.d("InitService", "服务结束");
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  // 去后台请求接口，判断是否需要同步等级
  @WorkerThread protected void fetchInitData(@Nullable Intent intent, final int startId) {
    Observable<BaseResponse<InitData>> initRequest = ApiClient.getInstance().getCommonApi().fetchInit();
    ResultSubscriber<InitData> subscriber = new ResultSubscriber<InitData>() {
      @Override protected void onSuccess(InitData data) {
        // A null body means there is nothing to sync, so this start request ends here.
        if (data == null) {
          stopSelf(startId);
          return;
        }
        int localLevel = InitSettings.getInstance().getLevelVersion();
        // 保存Token
        if (!TextUtils.isEmpty(data.getToken())) {
          UserPrefs.getInstance().setToken(data.getToken());
        }
        // 更新等级
        if (data.getLevel_version() > localLevel) {
          syncLevelVersion(startId, data.getLevel_version());
        } else {
          stopSelf(startId);
        }
      }

      @Override protected void onMessage(String errorMsg) {
        stopSelf(startId);
      }
    };

    RequestManager.getInstance()
        .request(initRequest, subscriber, "", ActivityState.DESTROY, lifecycleSubject, false, false);
  }

  // 同步等级
  private void syncLevelVersion(final int startId, final int remoteLevel) {
    Observable<BaseResponse<JsonObject>> levelsRequest = ApiClient.getInstance().getCommonApi().fetchScoreLevels();
    ResultSubscriber<JsonObject> subscriber = new ResultSubscriber<JsonObject>() {

      @Override protected void onSuccess(JsonObject json) {
        // The version is saved only together with the level data, so an empty download keeps the
        // old version and a later start tries the sync again.
        if (json != null) {
          InitSettings.getInstance().setLevelVersion(remoteLevel);
          LevelSettings.getInstance().setLevel(json.toString());
        }
        // Runs whether or not data came back, so this branch always releases the start id.
        stopSelf(startId);
      }

      @Override protected void onMessage(String errorMsg) {
        stopSelf(startId);
      }
    };

    RequestManager.getInstance()
        .request(levelsRequest, subscriber, "", ActivityState.DESTROY, lifecycleSubject, false, false);
  }

  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override public void handleMessage(Message msg) {
      InitService.this.fetchInitData((Intent) msg.obj, msg.arg1);
    }
  }
}

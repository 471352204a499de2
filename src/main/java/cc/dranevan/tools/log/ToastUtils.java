package cc.dranevan.tools.log;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * One shared Toast is reused, so rapid calls replace the text instead of queuing. It is made
     * on the application context, so it keeps no activity; later calls ignore their context.
     */
    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}

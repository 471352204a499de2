/*
 * Both setters act only from Lollipop on, where a window can colour its status bar; on older
 * systems they do nothing. setColor darkens the colour by the alpha before applying it.
 * setStatusBarAlpha applies black with that alpha directly.
 */
package cc.dranevan.basemoudle.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the status bar. The alpha given is how much black is laid over the colour (0 leaves the
 * colour as it is, 255 makes it black).
 */
public class StatusBarUtil {
    /**
     * 112 of 255 darkens each channel by about 44%.
     */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing system bar backgrounds is what makes setStatusBarColor take effect, and the
            // translucent status flag would override the colour, so it is cleared.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
        }
    }

    /**
     * A black status bar that lets the given share (0-255) of light through from below.
     */
    public static void setStatusBarAlpha(Activity activity, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        }
    }

    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Scales each channel by the share left and rounds: with alpha 112, a is about 0.561, so
        // red 200 becomes 112.16 + 0.5, truncated to 112.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // The result is always opaque; the input colour's own alpha is dropped.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}

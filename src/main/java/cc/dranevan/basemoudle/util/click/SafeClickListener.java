/*
 * Lets onSafeClick run at most once per MIN_CLICK_INTERVAL ms, measured on the uptime clock; each
 * listener instance keeps its own last click time.
 */
package cc.dranevan.basemoudle.util.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated clicks: after one click reaches onSafeClick, further clicks
 * on this listener within MIN_CLICK_INTERVAL ms are ignored.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starting one interval in the past lets the first click through even just after boot: at
     * uptime 500, 500 - (-1000) = 1500.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}

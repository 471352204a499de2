/*
 * Base screen that publishes its lifecycle steps through an Rx subject, reuses one toast and one
 * progress dialog, paints the status bar and attaches a left-edge swipe-back gesture on every
 * start. Back presses go to visible fragments first via BackPressUtil. exitOnDoubleBack turns two
 * presses within two seconds into closing the app. A paused flag, set from onPause until the next
 * onResume, makes toasts requested in that time be dropped.
 */
package cc.dranevan.basemoudle.app.baseActivity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import rx.subjects.PublishSubject;

import cc.dranevan.basemoudle.R;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.base.BackPressUtil;
import cc.dranevan.basemoudle.util.statusbar.StatusBarUtil;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate after super.onCreate returns, so it is null before then.
     */
    protected BaseActivity activity;
    /**
     * CREATE is sent before super.onCreate, START and RESUME after their super calls, PAUSE and
     * STOP before theirs, and DESTROY after super.onDestroy.
     */
    public final PublishSubject<ActivityState> lifecycleSubject = PublishSubject.create();
    /**
     * One instance shared by all showToast calls until cancelToast clears it.
     */
    private Toast toast;
    /**
     * Created lazily on the first showProgress and kept for reuse; dismissed in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Zero until the first exitOnDoubleBack call, so the first press shows the message.
     */
    private long exitDeadline;
    /**
     * MyBaseActivity checks this list on create, and if any permission is missing it opens the
     * welcome screen. From Android 13 the storage permission is never granted to an app that
     * targets 33 or later, so it is asked for only below that.
     */
    public String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{"android.permission.READ_PHONE_STATE"}
            :
            new String[]{
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
    // Double back to exit constants
    private final long doubleBackIntervalMs = 2000;
    private boolean cancelToastOnStop = false;// Do not cancel toast on stop by default

    /**
     * Subclasses call this to have onStop hide any shown toast and drop the reused instance.
     */
    public void enableCancelToastOnStop() {
        cancelToastOnStop = true;
    }

    private boolean swipeBackEnabled = true;

    /**
     * This also locks a swipe-back already attached. Later attachSwipeBack calls do nothing.
     */
    public void disableSwipeBack() {
        swipeBackEnabled = false;
        if (swipeBack != null) {
            swipeBack.lock();
        }
    }

    /**
     * True from onPause until onResume; while true, showToastNow shows nothing.
     */
    private boolean paused;
    /**
     * Set only by markFinishing; once true, attachSwipeBack stops attaching.
     */
    private boolean finishing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Sent before super.onCreate, so subscribers see CREATE before activity is set.
        lifecycleSubject.onNext(ActivityState.CREATE);
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this,
                getResources().getColor( R.color.colorPrimary ),0);
    }

    private SlidrInterface swipeBack;

    protected void attachSwipeBack() {
        // Called on every onStart. It is skipped once markFinishing was called or swipe-back was
        // disabled.
        if (!finishing && swipeBackEnabled) {
            SlidrConfig config = new SlidrConfig.Builder()
                    .position(SlidrPosition.LEFT)
                    .sensitivity( 1.0f )
                    .scrimColor(Color.BLACK)
                    .scrimStartAlpha( 0.4f )
                    .scrimEndAlpha( 0.0f )
                    .velocityThreshold( 2400 )
                    .distanceThreshold( 0.25f )
                    .edgeSize( 0.18f )
                    .edge( true )
                    .build();
            // Each onStart attaches again and replaces the stored interface, so disableSwipeBack
            // locks only the latest one.
            swipeBack = Slidr.attach( activity, config );
        }
    }

    public boolean exitOnDoubleBack(String message) {
        boolean exit = false;
        // exitDeadline ends the window in which a second press exits. Example: a press at 10000
        // sets 12000. A second press at 11500 exits, while one at 12500 only starts a new 2000 ms
        // window.
        if (SystemClock.uptimeMillis() > exitDeadline) {
            exitDeadline = SystemClock.uptimeMillis() + doubleBackIntervalMs;
            showToast(message);
        } else {
            // Calls the framework back handling directly, bypassing the fragment dispatch in this
            // class's onBackPressed, then finishes and ends the process.
            super.onBackPressed();
            exitDeadline = 0;
            finish();
            System.exit(0);
            exit = true;
        }
        return exit;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityState.START);
        // Status bar color and swipe-back are reapplied on every start, including when returning
        // from another screen.
        setStatusBarColor();
        attachSwipeBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityState.RESUME);
        paused = false;
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext( ActivityState.PAUSE );
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityState.STOP);
        super.onStop();
        paused = true;
        // Off by default, so a toast can stay visible after leaving this screen.
        if (cancelToastOnStop) {
            cancelToast();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; a dialog still showing on a
        // destroyed activity leaks its window.
        hideProgress();
        super.onDestroy();
        paused = true;
        lifecycleSubject.onNext(ActivityState.DESTROY);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // The framework default runs only when no visible fragment handled the press and the
        // fragment back stack was empty, since dispatchBackPress pops that stack itself.
        if (!BackPressUtil.dispatchBackPress(this)) {
            super.onBackPressed();
        }
    }

    public void showToast(int stringId) {
        // Short by default here, while showToast(CharSequence) defaults to long.
        showToast(stringId, Toast.LENGTH_SHORT);
    }

    /**
     * 支持Toast长短时长
     */
    public void showToast(int stringId, int time) {
        showToast(getResources().getString(stringId), time);
    }

    public void showToast(CharSequence message) {
        // Empty or null messages are dropped before any thread switch.
        if (!TextUtils.isEmpty(message)) {
            showToast(message, Toast.LENGTH_LONG);
        }
    }

    public void showToast(CharSequence message, int duration) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message, duration, -1);
        }
    }

    // duration:Toast.LENGTH_SHORT or Toast.LENGTH_LONG
    public void showToast(final CharSequence message, final int duration, final int gravity) {
        // Off the main thread the toast is posted to it, so this can be called from background
        // callbacks.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastNow(message, duration, gravity);
                }
            });
        } else {
            showToastNow(message, duration, gravity);
        }
    }

    private void showToastNow(CharSequence message, int duration, int gravity) {
        // Toasts asked for while paused are dropped, not deferred.
        if (!paused) {
            if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
                if (duration == Toast.LENGTH_SHORT) {
                    duration = Toast.LENGTH_SHORT;
                } else {
                    duration = Toast.LENGTH_LONG;
                }
            } else if (duration > doubleBackIntervalMs) {
                duration = Toast.LENGTH_LONG;
            } else {
                duration = Toast.LENGTH_SHORT;
            }
            // Reusing the toast makes a new message replace the current one instead of waiting
            // behind it.
            if (toast == null) {
                toast = Toast.makeText(this, message, duration);
            } else {
                toast.setText(message);
                toast.setDuration(duration);
            }
            // -1 keeps the default position; a gravity once set stays on the reused toast for
            // later calls too.
            if (gravity != -1) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        }
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Cleared so the next show creates a fresh toast.
            toast = null;
        }
    }

    // Marks the finishing flag
    public void markFinishing() {
        finishing = true;
    }

    @Override
    public void finish() {
        super.finish();
        if (finishing) {
        }
    }

    /**
     * Shows a non-cancelable progress dialog.
     *
     * @param message
     */
    public void showProgress(String message) {
        // Built once and not cancelable, so only hideProgress closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Hides the progress dialog.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            // Leaves the instance in place, so the next showProgress reuses it.
            progressDialog.dismiss();
        }
    }

}

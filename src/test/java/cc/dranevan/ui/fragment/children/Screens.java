/*
 * Helpers shared by the children tests for starting screens and acting on them as a user would.
 * Screens started here are recorded in one static list, which closeAll empties after each test.
 * Intents come from the application's queue of started activities, so each call to nextIntent,
 * startNext or nextForResult consumes one, in the order the screens were started. Lookups walk the
 * live view tree by visible text, climb to list rows, and find dialog fragments by tag.
 */
package cc.dranevan.ui.fragment.children;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.ui.activity.CommActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts the children screens as the app does and finds what a user sees on them. */
public final class Screens {
    private Screens() {
    }

    /** The screen the last opener asked for, started from its intent. */
    public static CommActivity startNext() {
        return start(nextIntent());
    }

    /**
     * Shared by every test in the run; only closeAll empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen as the system would, with the permissions the app asked for at its start. */
    public static CommActivity start(Intent intent) {
        // Granted before setup, because setup runs create, start and resume, and the screen can
        // check these permissions during them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        ActivityController<CommActivity> controller = Robolectric.buildActivity(CommActivity.class, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** An activity to open screens from, as the app's screens do. */
    public static android.app.Activity host() {
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class);
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Destroys the screens a test started, so that their fragments leave EventBus (which outlives
     * the test) and later tests' events do not reach them.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        // Cleared so that the next test does not try to destroy these controllers again.
        started.clear();
    }

    /** The screen an activity opened for a result (also taken off the list of started screens). */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Drops the same start from the application's queue, which would otherwise hand the picker
        // out again on the next startNext.
        nextIntent();
        return next;
    }

    /**
     * Takes the oldest queued start intent rather than peeking at it; returns null when none is
     * queued.
     */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible view showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        // Depth-first in child order, so the first shown view whose whole text equals the argument
        // wins. Hidden views never match, and neither do views under a hidden parent, because
        // isShown checks the ancestors too.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView text(FragmentActivity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The list row (the RecyclerView's child) that holds this view. */
    public static View row(View view) {
        // Climbs parents until the next one is the RecyclerView. The view must lie inside one, or
        // the walk runs past the root and fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks as a user would; a later click on the same listener is not dropped as a double tap. */
    public static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    /** Presses the positive button of the dialog fragment shown under this tag. */
    public static void confirm(FragmentActivity activity, String tag) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Pending fragment transactions run first, so a dialog whose show was just committed is
        // found. Returns null when no fragment has the tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (DialogFragment) fragment;
    }
}

/*
 * Tests finishing two homework items in a row. Scores are entered through HomeWorkActivity's jump
 * keypad, and each item ends on an item-done screen, which either moves on to the next item or
 * closes the stack. The class keeps its own list of started controllers: destroyFinished imitates
 * the system destroying finished screens between steps, and closeScreens destroys the rest after
 * the test. The stub's HomeworkState items hold the records, which are read once both items are
 * done.
 */
package cc.dranevan.ui.fragment.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.HomeWorkActivity;
import cc.dranevan.ui.activity.HomeWorkActivityTest;
import cc.dranevan.ui.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeworkFinishFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity started through start, in start order; only destroyFinished removes entries.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen as the system would. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens that finished, as the system does once the next one shows. */
    private void destroyFinished() {
        // Iterates over a copy, because matching controllers are removed from started inside the
        // loop.
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private static void tap(Activity screen, int id) {
        // Moves the main looper's clock on by a second before the click. Afterwards it runs what
        // the click posted, so the click's effects are visible at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters each group through the keypad and finishes the item; returns its item-done screen. */
    private CommActivity doItem(HomeWorkActivity screen, int[]... groups) {
        for (int[] keys : groups) {
            tap(screen, R.id.lp10_do_homework_jump_to_score);
            // The keypad is a dialog fragment that the jump button shows under the tag
            // showJumpDailog. Each key is a view id inside its dialog.
            DialogFragment keyboard = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showJumpDailog");
            for (int key : keys) {
                keyboard.getDialog().findViewById(key).performClick();
            }
            keyboard.getDialog().findViewById(R.id.keybord_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // "下一组", or "完成" on the last group: the shown page's button.
            Fragment doing = screen.getSupportFragmentManager().findFragmentById(R.id.empty_root_view);
            // Only a child fragment that is marked visible to the user and holds a view gets the
            // click, so other loaded pages are left alone.
            for (Fragment page : doing.getChildFragmentManager().getFragments()) {
                if (page.getUserVisibleHint() && page.getView() != null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    page.getView().findViewById(R.id.lp10_do_homework_next).performClick();
                }
            }
        }
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(CommActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoItemsDoneInARowKeepTheirOwnRecords() {
        shadowOf(app).grantPermissions(new MainActivity().permissions);
        StubState.Account parent = stub.login();
        List<HomeworkState.Item> items = stub.state().area(HomeworkState.class).items(parent.defaultStudentId, HomeworkState.today());
        HomeWorkActivity first = start(HomeWorkActivity.class, HomeWorkActivityTest.doIntent(items, parent.defaultStudentId, 0));

        CommActivity done = doItem(first, new int[] {R.id.keybord_6, R.id.keybord_1}, new int[] {R.id.keybord_5, R.id.keybord_8});
        assertEquals(items.get(0).name + "做完啦！", ((TextView) done.findViewById(R.id.lp10_homework_name)).getText().toString());
        assertEquals("下个作业", ((TextView) done.findViewById(R.id.lp10_do_homework_next_info)).getText().toString());
        tap(done, R.id.lp10_do_homework_next);
        // The finished item's screens close; the next item's page opens, and its item screen over it.
        assertTrue(done.isFinishing());
        assertTrue(first.isFinishing());
        // Destroys the done screen and the first item screen, as the system would before the next
        // screen runs.
        destroyFinished();
        // The two intents come off the queue in start order. First comes the next item's
        // HomeWorkActivity, carrying the item as the HOMEDO parcel, then DoHomeworkInfoActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(DoHomeworkInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(items.get(1).id, ((WorkDataEntity) next.getParcelableExtra("HOMEDO")).getId());
        // Only the item screen is started; the info screen is checked by its intent alone.
        HomeWorkActivity second = start(HomeWorkActivity.class, next);

        CommActivity secondDone = doItem(second, new int[] {R.id.keybord_1, R.id.keybord_4, R.id.keybord_0},
                new int[] {R.id.keybord_1, R.id.keybord_3, R.id.keybord_3});
        assertEquals(items.get(1).name + "做完啦！", ((TextView) secondDone.findViewById(R.id.lp10_homework_name)).getText().toString());
        // The second item screen stays open under its done screen until one of that screen's
        // buttons is used.
        assertFalse(second.isFinishing());
        // Each item keeps its own two records in group order, none mixed with the other item's: 61
        // and 58, then 140 and 133.
        assertEquals("61", items.get(0).record.get(0).record);
        assertEquals("58", items.get(0).record.get(1).record);
        assertEquals("140", items.get(1).record.get(0).record);
        assertEquals("133", items.get(1).record.get(1).record);

        // "稍后再做" closes the item-done screen and the item screen under it.
        tap(secondDone, R.id.lp10_do_homework_wait);
        assertTrue(secondDone.isFinishing());
        assertTrue(second.isFinishing());
    }
}

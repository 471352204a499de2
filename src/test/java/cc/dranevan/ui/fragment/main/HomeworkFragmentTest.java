/*
 * Tests the homework tab of MainActivity, started with INDEX 1. openTab signs in, builds the
 * activity and waits until the total shows "3", so each test starts from a loaded tab; close then
 * drives the activity to destroy. Tests change HomeworkState objects in place and then post
 * EventBus events, HomeworkSubmittedEvent or HomeworkSubmitSuccessEvent, so that the tab reloads
 * from the changed state. They then check the labels and the intents that the button, the title
 * and the circle start.
 */
package cc.dranevan.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cc.dranevan.event.HomeworkSubmittedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The homework tab of the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainActivity activity;
    /**
     * Kept so close can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void openTab() {
        stub.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("INDEX", 1);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // A total of "3" means today's data has loaded; every test's assertions assume it.
        stub.waitFor(() -> text(R.id.lp10_homework_total_num).equals("3"));
    }

    /** Unregisters the tab from the event bus, so that later tests do not hear it. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Returns "" for a missing view, so it can be used inside waitFor before the layout holds
        // that view.
        return view == null ? "" : view.getText().toString();
    }

    private HomeworkState.Day today() {
        // Returns the live Day for student 101 today; changing its fields changes what the next
        // load returns.
        return stub.state().area(HomeworkState.class).day("101", HomeworkState.today());
    }

    @Test
    public void showsTodayAndOpensTheList() {
        assertEquals("王老师布置", text(R.id.lp10_homework_teacher));
        assertEquals("未提交", text(R.id.lp10_homework_submit_info));
        assertEquals("剩余3个", text(R.id.lp10_homework_progressbar_right));
        assertEquals("张小明", text(R.id.lp10_yesterday_best_child_name));
        activity.findViewById(R.id.lp10_homework_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeworkListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reloadsWhenAnItemIsDone() {
        HomeworkState.Item item = today().items.get(0);
        // Status "1" marks the item done in the state; the event below makes the tab reload and
        // show one item done.
        item.status = "1";
        EventBus.getDefault().post(new HomeworkSubmittedEvent());
        stub.waitFor(() -> text(R.id.lp10_homework_progressbar_left).equals("已完成1个"));
    }

    @Test
    public void submittedDayOpensTheScorePage() {
        today().items.get(0).status = "1";
        // Both the item's status and the day's submitted flag are set before the success event is
        // posted, so the reload sees a submitted day.
        today().submitted = true;
        EventBus.getDefault().post(new cc.dranevan.event.HomeworkSubmitSuccessEvent());
        stub.waitFor(() -> text(R.id.lp10_homework_submit_info).equals("已提交"));
        assertEquals("查看作业", text(R.id.lp10_homework_btn_info));
        activity.findViewById(R.id.lp10_homework_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("CHILDRENINFODATA"));
    }

    @Test
    public void titleOpensTheHistoryAndTheChildSwitcher() {
        // The title opens the history with "STUDENTID", while the circle opens the switcher with
        // "STUDENT_ID"; the keys differ.
        activity.findViewById(R.id.lp_page_title_right_group).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("STUDENTID"));
        activity.findViewById(R.id.lp_circle_view).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("STUDENT_ID"));
    }
}

/*
 * Tests HomeworkListActivity, a day's homework list, opened through its three starters:
 * startTodayDetail, startHistory, and start for when every item is done. open builds the intent
 * from a ChildrenInfoData and waits until server data fills a view. It then lays the list out tall
 * so every row and the footer exist. doItem marks items done in the stub's HomeworkState before
 * the page loads. Submit tests press the submit button, fetch the dialog fragment by tag, and
 * check the day's submitted flag on the server. Which dialog appears depends on how many items are
 * done and on the student: 103 is refused as not yet allowed.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.tools.dialog.HomeworkDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A day's homework list and submitting the day, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Reassigned after controller.recreate(), since the rebuilt screen is a new instance.
     */
    private HomeworkListActivity activity;
    private ActivityController<HomeworkListActivity> controller;

    @Before
    public void login() {
        stub.login();
    }

    /** Unregisters the list from the event bus, so that later tests do not hear it. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the list the way the homework tab does (startTodayDetail) or the history (startHistory). */
    private void open(String studentId, int day, boolean history) {
        open(studentId, day, history, false);
    }

    /** submit: the way the item page opens it once every item is done (start). */
    private void open(String studentId, int day, boolean history, boolean submit) {
        ChildrenInfoData data = new ChildrenInfoData();
        data.setStudent_id(studentId);
        // date(day) is today moved by day days, e.g. -3 for three days ago; workNum "3" matches
        // the day's three items.
        data.setWorkDate(date(day));
        data.setWorkNum("3");
        // A plain host activity, so the starter's startActivity call can be read back from its
        // shadow.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        if (submit) {
            HomeworkListActivity.start(caller, data);
        } else if (history) {
            HomeworkListActivity.startHistory(caller, data);
        } else {
            HomeworkListActivity.startTodayDetail(caller, data);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(HomeworkListActivity.class, intent).setup();
        activity = controller.get();
        // The submit route fills the teacher footer and the others fill the progress count;
        // non-empty text means the server's answer has arrived.
        int loaded = submit ? R.id.lp10_homework_footer_teatcher : R.id.lp10_homework_progressbar_left;
        stub.waitFor(() -> activity.findViewById(loaded) != null && text(loaded).length() > 0);
        // Lay the whole list out, footer included, as a tall screen would.
        RecyclerView list = activity.findViewById(R.id.base_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // 480 by 4000 pixels leaves room for the progress header, the three rows and the submit
        // footer.
        list.layout(0, 0, 480, 4000);
    }

    private static String date(int offset) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, offset);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private HomeworkState.Day day(String studentId) {
        // Always reads today's day for the student, whichever day the list was opened on.
        return stub.state().area(HomeworkState.class).day(studentId, HomeworkState.today());
    }

    private DialogFragment dialog(String tag) {
        // Idling first lets a dialog shown by a click be committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void submit() {
        activity.findViewById(R.id.lp10_submit_homework).performClick();
    }

    /** Marks an item done on the server, as the item page's do_work stores it. */
    private void doItem(int index) {
        // Always student 101's items; the index runs 0 to 2 for the three.
        HomeworkState.Item item = day("101").items.get(index);
        HomeworkState.Record record = new HomeworkState.Record();
        record.record = "100";
        record.score = "85";
        record.take_time = "60";
        item.record.add(record);
        // Status "1" is what makes the item count as done.
        item.status = "1";
    }

    @Test
    public void listsTheDayAndOpensAnItem() {
        open("101", 0, false);
        assertEquals("布置老师:王老师", text(R.id.lp10_homework_footer_teatcher));
        // With nothing done, all three remain.
        assertEquals("剩余3个", text(R.id.lp10_homework_progressbar_right));
        RecyclerView list = activity.findViewById(R.id.base_recyclerview);
        // The progress heads the list, the submit button ends it.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lp10_homework_progressbar));
        activity.findViewById(R.id.lp10_homework_item_detail_click).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoHomeworkInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("HOMEDO"));
    }

    @Test
    public void submitPageOffersSubmitAndWait() {
        doItem(0);
        doItem(1);
        doItem(2);
        open("101", 0, false, true);
        submit();
        // DIALOG_TYPE 1 when all three are done; with one done, submitsThePartlyDoneDay gets 2.
        assertEquals(1, ((HomeworkDialog) dialog("selectBottomDialog")).getArguments().getInt("DIALOG_TYPE"));
        ((HomeworkDialog) dialog("selectBottomDialog")).dismiss();
        // The two buttons share one listener, which drops a second click within a second.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        activity.findViewById(R.id.lp10_submit_homework_wait).performClick();
        // The wait button closes the list without sending anything, so the day stays unsubmitted.
        assertTrue(activity.isFinishing());
        assertTrue(!day("101").submitted);
    }

    @Test
    public void historyIsReadOnly() {
        open("101", -3, true);
        // INVISIBLE hides the submit button but keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lp10_submit_homework).getVisibility());
        activity.findViewById(R.id.lp10_homework_item_detail_click).performClick();
        // Drains every started intent; none of them may be the item page.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            assertNotEquals(DoHomeworkInfoActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void nothingDoneIsRefused() {
        open("101", 0, false);
        submit();
        // With no item done, a submit shows the refusal dialog and sends nothing.
        assertNotNull(dialog("submitZeroDialog"));
        assertTrue(!day("101").submitted);
    }

    @Test
    public void notYetAllowedIsRefused() {
        open("103", 0, false);
        submit();
        assertNotNull(dialog("showUnsubmitDialog"));
        assertTrue(!day("103").submitted);
    }

    @Test
    public void theNotYetDialogClosesAfterARotation() {
        open("103", 0, false);
        submit();
        controller.recreate();
        activity = controller.get();
        // After the rebuild, the restored dialog's own dismiss button must still close it.
        dialog("showUnsubmitDialog").getView().findViewById(R.id.lp10_homework_dismiss).performClick();
        assertNull(dialog("showUnsubmitDialog"));
    }

    @Test
    public void submitsThePartlyDoneDay() {
        doItem(0);
        open("101", 0, false);
        submit();
        HomeworkDialog confirm = (HomeworkDialog) dialog("selectBottomDialog");
        assertEquals(2, confirm.getArguments().getInt("DIALOG_TYPE"));
        confirm.getView().findViewById(R.id.lp10_submit_homework_right).performClick();
        // Both must hold: the server stored the submit and the list closed.
        stub.waitFor(() -> day("101").submitted && activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        HomeWorkFinishData data = next.getParcelableExtra("HOMEWORKFINISHDATA");
        assertEquals("3", data.getNum());
        // Three items with one done leave a surplus of 2.
        assertEquals("2", data.getSurplus());
    }

    @Test
    public void alreadySubmittedShowsTheMessageThenTheScorePage() {
        doItem(0);
        doItem(1);
        doItem(2);
        open("101", 0, false);
        // Set after the page has loaded, so only the server knows the day is already submitted
        // when the submit arrives.
        day("101").submitted = true;
        submit();
        HomeworkDialog confirm = (HomeworkDialog) dialog("selectBottomDialog");
        assertEquals(1, confirm.getArguments().getInt("DIALOG_TYPE"));
        confirm.getView().findViewById(R.id.lp10_submit_homework_right).performClick();
        // The server's answer shows an "update" message dialog; its positive button leads on to
        // CommActivity.
        stub.waitFor(() -> dialog("update") != null);
        AlertDialog message = (AlertDialog) dialog("update").getDialog();
        shadowOf(Looper.getMainLooper()).idle();
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("CHILDRENINFODATA"));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the score page that CommActivity.openHomeworkSubmitDetail shows for student 101 on a date
 * given in days from today, always flagged as history. open builds the ChildrenInfoData, launches
 * CommActivity from the recorded intent, waits for the name and then forces a full layout. One
 * test checks a checked day (five days back) and another an unchecked one (two days back). Two
 * more use the footer button on yesterday's page to reach the CommHintActivity school list, once
 * directly and once after a recreate.
 */
package cc.dranevan.ui.fragment.homework2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.CommHintActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The submitted homework's score page, as the homework tab and the history open it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkScoreFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Replaced by each call to open; openSchoolList relies on it to click the footer button and
     * read the started intent.
     */
    private CommActivity activity;

    @Before
    public void login() {
        stub.login();
    }

    /**
     * day is an offset from today, so -5 is five days back, formatted as yyyy-MM-dd with Locale.US
     * so the digits stay ASCII whatever the default locale.
     */
    private void open(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, day);
        ChildrenInfoData data = new ChildrenInfoData();
        data.setStudent_id("101");
        data.setWorkDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        data.setHistory(true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.openHomeworkSubmitDetail(caller, data);
        activity = Robolectric.buildActivity(CommActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // text returns "" while the view is absent, so this wait can start polling before the page
        // has bound anything.
        stub.waitFor(() -> text(R.id.lp10_submit_homework_name).length() > 0);
        // Lay the whole list out, footer included, as a tall screen would.
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.base_recyclerview);
        // EXACTLY specs fix the size at 480x4000, so every row gets a holder, not just the ones a
        // normal screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Returns "" for a missing view, so polling and assertions never throw on a view that is
        // not there.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void checkedDayShowsScoreLevelAndComment() {
        open(-5);
        assertEquals("张小明", text(R.id.lp10_submit_homework_name));
        assertEquals("75", text(R.id.lp10_submit_homework_score));
        assertEquals("及格", text(R.id.lp10_submit_homework_level));
        assertEquals(View.GONE, activity.findViewById(R.id.lp10_submit_homework_wait2).getVisibility());
        assertEquals("继续加油", text(R.id.lp10_submit_homework_pingyu));
        assertEquals("布置老师:王老师", text(R.id.lp10_homework_footer_teatcher));
        // The score card heads the list, the teacher's footer ends it.
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.base_recyclerview);
        // Holder 0 exists only because of the tall layout in open; it must contain the score view.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lp10_submit_homework_score));
    }

    @Test
    public void uncheckedDayWaitsForTheTeacher() {
        open(-2);
        // For an unchecked day the waiting label is shown while the score and the comment block
        // stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lp10_submit_homework_wait2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lp10_submit_homework_score).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lp10_submit_homework_pingyu_view).getVisibility());
    }

    /** Opens the school list as the footer button does. */
    private ActivityController<CommHintActivity> openSchoolList() {
        open(-1);
        // The click may start other activities first; the loop below drains recorded intents until
        // it reaches the one for CommHintActivity, or until none is left.
        activity.findViewById(R.id.lp10_submit_homework).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !CommHintActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // setup runs create through resume; the controller is returned so a test can recreate the
        // activity.
        return Robolectric.buildActivity(CommHintActivity.class, next).setup();
    }

    @Test
    public void footerButtonOpensTheSchoolList() {
        CommHintActivity hint = openSchoolList().get();
        stub.waitFor(() -> hint.findViewById(R.id.lp10_homework_summary_name) != null);
        TextView first = hint.findViewById(R.id.lp10_homework_summary_name);
        assertEquals("阳光实验小学", first.getText().toString());
        hint.findViewById(R.id.lp10_homework_summary_close).performClick();
        assertTrue(hint.isFinishing());
    }

    @Test
    public void theSchoolListIsShownOnceAfterARotation() {
        ActivityController<CommHintActivity> hint = openSchoolList();
        // recreate destroys and rebuilds the activity as a configuration change does; exactly one
        // fragment afterwards means the restored fragment was not joined by a second copy.
        hint.recreate();
        assertEquals(1, hint.get().getSupportFragmentManager().getFragments().size());
    }
}

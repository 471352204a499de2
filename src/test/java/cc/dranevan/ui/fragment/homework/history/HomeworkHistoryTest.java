/*
 * Robolectric tests drive the homework history screen that CommActivity.openHomeWorkHistory starts
 * for a student id, using the four tabbed child fragments it hosts and the data behind
 * StubServerRule. open builds a throwaway caller activity, takes the intent it recorded and
 * launches CommActivity from it, so every test must call open before the tab, list and chart
 * helpers, which all read the activity field. A tab is found by its "homework=" + index tag in the
 * first fragment's child manager; the tests use 0 for the day tab, 1 for the week tab and 3 for
 * the all tab. Loading is asynchronous, so every check first polls with stub.waitFor.
 */
package cc.dranevan.ui.fragment.homework.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.history.HistoryAllData;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.widget.linechart.ChartView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The homework history (four tabs) as the homework tab opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkHistoryTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Set only by open and null until then, so the helpers below throw if a test calls them first.
     */
    private CommActivity activity;

    @Before
    public void login() {
        stub.login();
    }

    private void open(String studentId) {
        // The caller only gives the static opener a Context to start from; its shadow records the
        // started intent instead of launching it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.openHomeWorkHistory(caller, studentId);
        // getNextStartedActivity pops the recorded intent, so CommActivity is built with exactly
        // the extras the opener put on it.
        activity = Robolectric.buildActivity(CommActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private Fragment tab(int index) {
        // Takes the first fragment in the activity's manager as the tab host; the tab fragments
        // live in that host's child manager.
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(0);
        // Returns null until that tab has been created, which is why the waits check tab(n) !=
        // null before reading its view.
        return tabs.getChildFragmentManager().findFragmentByTag("homework=" + index);
    }

    private RecyclerView list(int index) {
        // Throws if the tab or its view is not there yet, so it is only called after a wait has
        // seen the tab.
        return (RecyclerView) tab(index).getView().findViewById(R.id.base_recycler_view);
    }

    /** The tab's chart once its header is laid out, else null. */
    private ChartView chart(int index) {
        Fragment tab = tab(index);
        // Checks for null so it can be called inside waitFor polling before the tab or its header
        // exists.
        return tab == null || tab.getView() == null ? null : (ChartView) tab.getView().findViewById(R.id.chartview);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayTabChartsTheDaysAndOpensASubmittedDay() {
        open("101");
        // A count of 14 means the day chart has loaded all the points the following tap relies on.
        stub.waitFor(() -> chart(0) != null && chart(0).getCount() == 14);
        ChartView chart = chart(0);
        // The newest day with homework is selected: today's, not yet submitted (2 unsubmitted rows open
        // the list); yesterday's is submitted and checked: 85 is the mean of its items' best scores.
        float x = chart.xOf(13);
        // An ACTION_DOWN at time 0 and an ACTION_UP at time 10 on the same x of point 13 make a
        // tap on that point.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("85", text(tab(0).getView(), R.id.history_score2_text));
        RecyclerView list = list(0);
        // measure(0, 0) with unspecified specs, then a 480x1600 layout, binds view holders so the
        // lookup by adapter position does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The clicked row must start a CommActivity carrying a ChildrenInfoData flagged as
        // history.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), next.getComponent().getClassName());
        ChildrenInfoData data = next.getParcelableExtra("CHILDRENINFODATA");
        assertTrue(data.isHistory());
    }

    @Test
    public void childWithoutHomeworkShowsTheEmptyView() {
        open("102");
        // Waits for the empty view's text, not just its presence, because the view can exist
        // before the text is set.
        stub.waitFor(() -> tab(0) != null && tab(0).getView().findViewById(R.id.error_loading_text) != null
                && text(tab(0).getView(), R.id.error_loading_text).equals("暂无作业记录"));
        activity.findViewById(R.id.lp10_homework_history_week).performClick();
        // Idling the main looper runs the week tab's queued fragment work, so the polling below
        // can find tab 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        stub.waitFor(() -> tab(1) != null && tab(1).getView().findViewById(R.id.error_loading_text) != null);
        assertEquals("暂无作业记录", text(tab(1).getView(), R.id.error_loading_text));
    }

    @Test
    public void weekTabSummarisesTheWeeks() {
        open("101");
        activity.findViewById(R.id.lp10_homework_history_week).performClick();
        stub.waitFor(() -> chart(1) != null && chart(1).getCount() == 4);
        View header = tab(1).getView();
        int submitted = Integer.parseInt(text(header, R.id.history_info_text1));
        int unsubmitted = Integer.parseInt(text(header, R.id.history_info_text2));
        // The list holds two rows beyond the counted homework. For example, 3 submitted and 1
        // unsubmitted need an item count of 6.
        assertEquals(list(1).getAdapter().getItemCount() - 2, submitted + unsubmitted);
    }

    @Test
    public void allTabPagesToTheEnd() {
        open("101");
        activity.findViewById(R.id.lp10_homework_history_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<HistoryAllData.HomeworkDataEntity, ?> adapter = (BaseQuickAdapter) list(3).getAdapter();
        // The first page holds 10 rows; paging starts only once it has arrived.
        stub.waitFor(() -> adapter.getData().size() == 10);
        // Each round scrolls to the last row to request the next page, then waits until loading
        // ends; rounds after the last page must add nothing.
        for (int round = 0; round < 3; round++) {
            list(3).scrollToPosition(adapter.getItemCount() - 1);
            stub.waitFor(() -> !adapter.isLoading());
        }
        List<HistoryAllData.HomeworkDataEntity> rows = adapter.getData();
        Set<String> dates = new HashSet<>();
        for (HistoryAllData.HomeworkDataEntity row : rows) {
            dates.add(row.getHomework_date());
        }
        // 12 rows with 12 distinct dates show that paging reached the end and added no page twice.
        assertEquals(12, rows.size());
        assertEquals(12, dates.size());
    }

    @Test
    public void allTabRefreshedAfterTheRecordsWentListsNone() {
        open("101");
        activity.findViewById(R.id.lp10_homework_history_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter) list(3).getAdapter();
        stub.waitFor(() -> adapter.getData().size() == 10);
        TextView submitted = tab(3).getView().findViewById(R.id.history_info_text1);
        // The child's records went on the server: the refresh's first page is empty.
        stub.state().area(HomeworkState.class).days.removeIf(day -> day.studentId.equals("101"));
        ((HistoryHomeworkFragment) tab(3)).refreshData();
        // The submitted count turning to "0" marks the refresh as applied; the adapter must then
        // be empty instead of keeping the old 10 rows.
        stub.waitFor(() -> submitted.getText().toString().equals("0"));
        assertEquals(0, adapter.getData().size());
    }
}

/*
 * Tests the easy-homework record list opened from the easy page's title label. It checks the state
 * each row shows, paging by ten when the load-more row at the end is laid out, and the message
 * that ends the list when a next page holds no records. openRecords reuses
 * EasyHomeWorkFragmentTest.openEasyPage, builds the record screen from the queued intent and waits
 * for the first page. Rows exist only after the list is measured and laid out, so every lookup is
 * preceded by a layout.
 */
package cc.dranevan.ui.fragment.easyhomework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.AssignmentState;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragment;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragmentTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasyHomeworkRecordFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The record list as the easy page's 记录 label opens it, once its first page is in. */
    private RecyclerView openRecords() {
        EasyHomeWorkFragment page = EasyHomeWorkFragmentTest.openEasyPage(stub);
        page.getView().findViewById(R.id.lp_page_title_right_group).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), intent.getComponent().getClassName());
        CommActivity records = Robolectric.buildActivity(CommActivity.class, intent).setup().get();

        RecyclerView list = records.findViewById(R.id.base_recycler_view);
        // At least ten items means the first page of ten has arrived.
        stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        list.measure(0, 0);
        // A tall fixed box, so the rows checked below are laid out and have view holders.
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    @Test
    public void recordsArePagedAndShowWhatWasDone() {
        // The permissions MainActivity lists are granted first, as the app would hold them after
        // its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissions);
        StubState.Account parent = stub.login();
        // Marks one of today's items done for the default student, so one of today's rows reads
        // 已完成 while the first still reads 未完成.
        stub.state().area(AssignmentState.class).finish(parent.defaultStudentId, HomeworkState.today(), "302", "2", "1");
        RecyclerView list = openRecords();
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("开合跳", text(second, R.id.lp11_work_record_name_tv));
        assertEquals(HomeworkState.today(), text(second, R.id.lp11_work_record_detail_tv));
        assertEquals("已完成", text(second, R.id.lp11_work_record_state_tv));
        assertEquals("未完成", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.lp11_work_record_state_tv));

        // The load-more row at the end asks for page 2 when it comes into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Each check lays the list out again, so rows added by page 2 are bound before they are
        // counted.
        stub.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 20000);
            return list.getAdapter().getItemCount() >= 20;
        });
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // 3 items a day, newest first, 10 a page: page 2 begins with the second item 3 days back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Trace: positions 0 to 2 are today, 3 to 5 are one day back, 6 to 8 two days back, and 9
        // to 11 three days back. Position 10 is the second of the last group, the same item as
        // position 1.
        View eleventh = list.findViewHolderForAdapterPosition(10).itemView;
        assertEquals("开合跳", text(eleventh, R.id.lp11_work_record_name_tv));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                text(eleventh, R.id.lp11_work_record_detail_tv));
    }

    @Test
    public void aNextPageWithoutRecordsEndsTheList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissions);
        stub.login();
        RecyclerView list = openRecords();
        // Records went on the server meanwhile: page 2 has none, so it comes without a list.
        stub.state().area(AssignmentState.class).historyDays = 2;
        // The load-more row ends the list: a spinner while it loads, then its message.
        TextView[] message = new TextView[1];
        stub.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 20000);
            // The last adapter position is the load-more row. Its child at index 1 is the message
            // view, which becomes visible once loading ends.
            message[0] = (TextView) ((ViewGroup) list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1)).getChildAt(1);
            return message[0].getVisibility() == View.VISIBLE;
        });
        assertEquals("没有更多数据了", message[0].getText().toString());
    }
}

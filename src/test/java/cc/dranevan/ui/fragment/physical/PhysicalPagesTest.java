/*
 * Exercises the physical-health pages against the stub server for a parent whose only child is
 * 101: the body page on the main screen, the score and report pages switched in under the main
 * tab, the report card, and the paged news list. Screens opened through CommActivity are built by
 * hand from the intent the opener queued, because Robolectric records started activities rather
 * than creating them. The helpers share one pattern: act, drain the main looper so posted
 * transactions, layouts and callbacks have run, then poll with stub.waitFor for answers that
 * arrive from the server.
 */
package cc.dranevan.ui.fragment.physical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;
import cc.dranevan.ui.fragment.children.Screens;
import cc.dranevan.widget.radarview.RadarView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PhysicalPagesTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private StubState.Account parent;

    /**
     * Runs before each test and before any screen is built, so every screen sees 101 as both the
     * only bound child and the default.
     */
    @Before
    public void bindChild() {
        parent = stub.login();
        parent.children.clear();
        parent.children.add("101");
        parent.defaultStudentId = "101";
    }

    private String text(FragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        // Gives an empty string while the view is not yet inflated, so waitFor conditions can poll
        // it without a null pointer.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Starts CommActivity with the intent the opener sent, as the system would. */
    private FragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(CommActivity.class, intent).setup().get();
    }

    private Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void click(FragmentActivity activity, int id) {
        // Each tap happens one second later on the system clock than the step before it. After the
        // tap the main looper is drained, so whatever the click posted has run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at an adapter position (headers count), scrolled into view. */
    private View row(RecyclerView list, int position) {
        // RecyclerView only has view holders for positions it has laid out, so the list is
        // scrolled there and the looper drained first; otherwise the lookup returns null for a
        // position off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bodyPageShowsBmiHeightWeightArticlesAndOpensItsPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected values agree with weight over height squared: 28.5 / (1.32 × 1.32) ≈ 16.36,
        // shown with one decimal as 16.4.
        stub.waitFor(() -> text(activity, R.id.top_bmi_tv).equals("BMI 16.4"));
        assertEquals("132.0", text(activity, R.id.height_tv));
        assertEquals("28.5", text(activity, R.id.weight_tv));
        assertEquals("提交截止日期: 2027-06-30", text(activity, R.id.physical_submit_time));
        RecyclerView list = activity.findViewById(R.id.base_recycler_view);
        // One header plus the three seeded articles.
        assertEquals(1 + 3, list.getAdapter().getItemCount());

        click(activity, R.id.what_bmi);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("bmiDialog"));

        click(activity, R.id.physical_boday1);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertTrue(history.getAction().endsWith("BMIHistoryFrament"));
        assertEquals("101", history.getStringExtra("STUDENT_ID"));
        click(activity, R.id.physical_submit_to_school);
        Intent submit = shadowOf(activity).getNextStartedActivity();
        assertTrue(submit.getAction().endsWith("SubmitToSchoolFragment"));
        // The deadline line shown on the body page is passed on unchanged as the submit screen's
        // INFO extra.
        assertEquals("提交截止日期: 2027-06-30", submit.getStringExtra("INFO"));
        click(activity, R.id.health_information);
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("PhysicalInformationFrament"));

        // Position 1 is the first article, since the header takes position 0.
        row(list, 1).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example/health/1", article.getStringExtra("url"));
    }

    private <T extends android.support.v4.app.Fragment> T page(FragmentActivity activity, String tag) {
        // Pages live in the child fragment manager of the fragment tagged main=0, under
        // physical=0, 1 and 2. The cast is unchecked, so a wrong type only fails where the result
        // is used.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("main=0")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void scorePageListsGradedItemsOpensTheReportCardAndFollowsTheChildSwitch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        stub.waitFor(() -> text(activity, R.id.lp10_student_name).equals("张小明"));
        click(activity, R.id.lp10_physical_score);
        PhysicalScoreFragment score = page(activity, "physical=1");
        RecyclerView list = score.getView().findViewById(R.id.base_recycler_view);
        // Header plus five graded items; the count is polled because the list fills only once the
        // server answers.
        stub.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        View first = row(list, 1);
        assertEquals("肺活量", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        assertEquals("1800毫升", ((TextView) first.findViewById(R.id.record)).getText().toString());
        assertEquals("83分", ((TextView) first.findViewById(R.id.score)).getText().toString());
        assertEquals("良好", ((TextView) first.findViewById(R.id.lp10_score_level)).getText().toString());
        assertEquals("更新时间: 2026.11.05", ((TextView) first.findViewById(R.id.time)).getText().toString());

        // The same clock step as click(), done by hand because lp10_score is looked up inside the
        // score page's own view; the report page also uses that id for its total.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        score.getView().findViewById(R.id.lp10_score).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertTrue(card.getAction().endsWith("PhysicalNationalFragment"));
        assertEquals("101", card.getStringExtra("STUDENT_ID"));

        // Switching to a child without records: the host's answer reaches the score page too.
        parent.children.add("103");
        parent.defaultStudentId = "103";
        // The default is changed straight in server state and announced with the event, without
        // going through the switcher screen.
        org.greenrobot.eventbus.EventBus.getDefault().post(new cc.dranevan.holder.DefaultChildChangedEvent());
        stub.waitFor(() -> "暂无平时成绩".equals(text(activity, R.id.error_loading_text)));
    }

    @Test
    public void reportPageShowsTotalSuggestionsAndSourcesAndFollowsTheChildSwitch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        stub.waitFor(() -> text(activity, R.id.lp10_student_name).equals("张小明"));
        click(activity, R.id.lp10_physical_report);
        ReportFragment report = page(activity, "physical=2");
        // Waiting on the total also ensures the report answer has arrived before the list is
        // counted.
        stub.waitFor(() -> text(activity, R.id.lp10_score).equals("79"));
        RecyclerView list = report.getView().findViewById(R.id.base_recycler_view);
        // header, suggestions for the three items graded "pass" and the general one, footer
        assertEquals(1 + 4 + 1, list.getAdapter().getItemCount());
        // Scrolling to the footer at position 5 binds it, so its text views exist for the reads
        // below.
        row(list, 5);
        assertEquals("\u5f53\u524d\u66f4\u65b0\u65f6\u95f4:2026.11.05", text(activity, R.id.lp10_footer_time));
        assertEquals("\u6570\u636e\u6765\u6e90\u8bf4\u660e:学校体质测试与家长提交的数据",
                text(activity, R.id.lp10_footer_info));

        // The child switcher, to a child with no results: neither the total nor the radar stays.
        parent.children.add("103");
        click(activity, R.id.lp10_select_children);
        // The switcher is built from the intent the report page queued; choosing a child there is
        // what reaches the main screen's pages.
        FragmentActivity select = open(shadowOf(activity).getNextStartedActivity());
        stub.waitFor(() -> Screens.text(select, "王小刚") != null);
        Screens.click(Screens.row(Screens.text(select, "王小刚")));
        Screens.confirm(select, "showchangestudnetdialog");
        // For a child without results the total falls back to --.
        stub.waitFor(() -> text(activity, R.id.lp10_score).equals("--"));
        // RadarView keeps its data in a private dataSets field, which reflection reads to check
        // that the previous child's values were cleared rather than left drawn.
        Field dataSets = RadarView.class.getDeclaredField("dataSets");
        dataSets.setAccessible(true);
        assertTrue(((List<?>) dataSets.get(activity.findViewById(R.id.radarView))).isEmpty());
    }

    @Test
    public void reportCardPairsEyesAndPressureAndKeepsOneFooterOnReload() {
        CommActivity.openPhysicalNational(RuntimeEnvironment.getApplication(), "101");
        // Started from the queued intent without the main screen, so this screen only depends on
        // the student id 101 passed to the opener.
        FragmentActivity activity = open(opened());
        stub.waitFor(() -> text(activity, R.id.lp10_physical_national_score).equals("79"));
        TextView total = activity.findViewById(R.id.lp10_physical_national_score);
        assertEquals("\u53ca\u683c", text(activity, R.id.lp10_physical_national_level));
        assertEquals("张小明", text(activity, R.id.lp10_physical_national_name));
        RecyclerView list = activity.findViewById(R.id.base_recycler_view);
        // header, 4 body items, 5 graded items, footer
        assertEquals(1 + 9 + 1, list.getAdapter().getItemCount());
        // Rows 3 and 4 each combine two readings into one score text, and that combined text is
        // what is checked.
        View eyes = row(list, 3);
        assertEquals("\u57fa\u7840\u6570\u636e", ((TextView) row(list, 1).findViewById(R.id.headertext)).getText().toString());
        assertEquals("4.9\u5de6\u773c   5.0\u53f3\u773c", ((TextView) eyes.findViewById(R.id.score)).getText().toString());
        assertEquals("110\u9ad8\u538b   70\u4f4e\u538b", ((TextView) row(list, 4).findViewById(R.id.score)).getText().toString());

        NationalFragment card = (NationalFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Taken before the reload so the same footer view can be counted again after it.
        LinearLayout footer = row(list, 10).findViewById(R.id.item_view);
        assertEquals(5, footer.getChildCount());
        // Clearing the total first means the wait below only passes once the reload has set it
        // again, not on the old text.
        total.setText("");
        card.refreshData();
        stub.waitFor(() -> total.getText().toString().equals("79"));
        // Still five children after the second load, so the footer's rows are not added again on
        // reload.
        assertEquals(5, footer.getChildCount());
    }

    @Test
    public void newsPagesLoadMoreUntilTheEndRefreshAndOpenAnArticle() {
        CommActivity.openPhysicalInformation(RuntimeEnvironment.getApplication());
        FragmentActivity activity = open(opened());
        RecyclerView list = activity.findViewById(R.id.base_recycler_view);
        cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter<?, ?> adapter =
                (cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter<?, ?>) list.getAdapter();
        // Counts of 5, 10 and 12 mean pages of five with two left on the third page; scrolling to
        // the last position is what asks for the next page.
        stub.waitFor(() -> adapter.getData().size() == 5);
        row(list, adapter.getItemCount() - 1);
        stub.waitFor(() -> adapter.getData().size() == 10);
        row(list, adapter.getItemCount() - 1);
        stub.waitFor(() -> adapter.getData().size() == 12);
        // Scrolling to the end once more after all 12 are loaded; the drained looper and the
        // unchanged count show no further page is fetched.
        row(list, adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, adapter.getData().size());

        ((NewsFragment) activity.getSupportFragmentManager().getFragments().get(0)).refreshData();
        stub.waitFor(() -> adapter.getData().size() == 5);
        // Row 1 is the first item after the header in the reloaded list.
        row(list, 1).performClick();
        assertEquals("https://news.example/health/2", opened().getStringExtra("url"));
    }
}

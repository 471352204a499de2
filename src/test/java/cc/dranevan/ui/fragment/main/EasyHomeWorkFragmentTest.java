/*
 * Tests the easy homework page that MainActivity hosts under the tag "main=1easy". openEasyPage,
 * list and row are public static, so other tests can reach the page with their own rule.
 * openEasyPage starts MainActivity at INDEX 1, clicks the homework tab, and waits for the fragment
 * and for more than one adapter row. The tests check the child's name, the rows and the footer
 * text, and that the detail button and the circle start the expected activities. They also check
 * that clearing the account's children shows an error page whose retry loads the list once the
 * children are put back.
 */
package cc.dranevan.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.easywork.EasyWorkItemEntity;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EasyHomeWorkFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Before
    public void grant() {
        // Permissions are granted on the application shadow before each test, since every test
        // builds MainActivity.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new MainActivity().permissions);
    }

    /** The main screen's easy page as the user reaches it: the homework tab, tapped again. */
    public static EasyHomeWorkFragment openEasyPage(StubServerRule stub) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.get().findViewById(R.id.lp10_tab_homework).performClick();
        // The tag lookup returns null until the fragment transaction from the tab click has run.
        stub.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("main=1easy") != null);
        EasyHomeWorkFragment page = (EasyHomeWorkFragment)
                main.get().getSupportFragmentManager().findFragmentByTag("main=1easy");
        // Waits for an adapter with more than one row, so callers can read rows straight away.
        stub.waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getItemCount() > 1);
        return page;
    }

    public static RecyclerView list(EasyHomeWorkFragment page) {
        return page.getView().findViewById(R.id.base_recycler_view);
    }

    /** The row of the list at position (positions exclude no header: the list has none). */
    public static View row(EasyHomeWorkFragment page, int position) {
        RecyclerView list = list(page);
        // An unspecified measure followed by a 1080x5000 layout binds the rows, so the holder
        // lookup does not return null for positions the list holds.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void todaysAssignmentsListTheItemsAndOpenTheItemPage() {
        StubState.Account parent = stub.login();
        EasyHomeWorkFragment page = openEasyPage(stub);

        // The expected name is read from the children state, so the assertion follows the seeded
        // data for the default student.
        String child = stub.state().area(ChildrenRoutes.State.class).student(parent.defaultStudentId).student_name;
        assertEquals(child, ((TextView) page.getView().findViewById(R.id.lp_circle_text)).getText().toString());
        View first = row(page, 0);
        assertEquals("跳绳", ((TextView) first.findViewById(R.id.lp11_work_name_tv)).getText().toString());
        // Row 3 is the footer row, and it carries the time-window notice.
        assertEquals("作业仅限当天06:00—22:00内完成",
                ((TextView) row(page, 3).findViewById(R.id.lp10_homework_footer_text)).getText().toString());

        first.findViewById(R.id.lp11_work_detail_btn).performClick();
        // The click starts its activity through the application context, so the intent is read
        // from the application's shadow, not the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DoHomeworkInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The "HOMEDO" extra here is an EasyWorkItemEntity; the first row's item id is "301".
        assertEquals("301", ((EasyWorkItemEntity) opened.getParcelableExtra("HOMEDO")).getItemID());

        page.getView().findViewById(R.id.lp_circle_view).performClick();
        Intent switcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), switcher.getComponent().getClassName());
        // The child switcher receives the default student id under "STUDENT_ID".
        assertEquals(parent.defaultStudentId, switcher.getStringExtra("STUDENT_ID"));
    }

    @Test
    public void anErrorShowsARetryPageThatLoadsAgain() {
        StubState.Account parent = stub.login();
        // A copy is kept because the next lines empty the live list held by the account, and the
        // children must be put back before the retry.
        List<String> children = new ArrayList<>(parent.children);
        String student = parent.defaultStudentId;
        parent.children.clear();
        // With no children and an empty default student, the page shows the error text checked
        // below instead of the list.
        parent.defaultStudentId = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main.get().findViewById(R.id.lp10_tab_homework).performClick();
        stub.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("main=1easy") != null);
        EasyHomeWorkFragment page = (EasyHomeWorkFragment)
                main.get().getSupportFragmentManager().findFragmentByTag("main=1easy");
        TextView error = page.getView().findViewById(R.id.error_loading_text);
        // Both the text and isShown are checked, because the text can be set while the error view
        // is still hidden.
        stub.waitFor(() -> "还没有绑定孩子".equals(error.getText().toString()) && error.isShown());

        parent.children.addAll(children);
        parent.defaultStudentId = student;
        ViewGroup content = page.getView().findViewById(R.id.lp_page_content);
        // Child 1 of the page content is the view that retries; with the account restored, the
        // reload fills the list with 4 rows.
        content.getChildAt(1).performClick();
        stub.waitFor(() -> list(page).isShown() && list(page).getAdapter() != null
                && list(page).getAdapter().getItemCount() == 4);
    }
}

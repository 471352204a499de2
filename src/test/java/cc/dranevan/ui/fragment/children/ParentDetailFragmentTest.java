package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ParentDetailFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private StubState.Account applicant;
    private ChildrenRoutes.State school;
    private CommActivity screen;

    /** The main account of 张小明 opens the request of another parent, as the deep link does. */
    @Before
    public void openTheRequest() {
        applicant = stub.state().addAccount("13900000003", "123456", "赵家长");
        school = stub.state().area(ChildrenRoutes.State.class);
        school.bind(applicant, "101", "2");
        stub.login();
        CommActivity.openParentDetailByAccount(RuntimeEnvironment.getApplication(), applicant.id);
        screen = Screens.startNext();
        stub.waitFor(() -> Screens.text(screen, "同意") != null);
    }

    @Test
    public void agreeingMakesTheRequestAnAuxiliaryAccountWhichCanBeRemoved() {
        assertTrue(applicant.children.isEmpty());
        Screens.click(screen.findViewById(R.id.lp10_mine_parent_detail_btn_view));
        stub.waitFor(() -> Screens.text(screen, "删除") != null);
        assertEquals("2", school.binding(applicant, "101").relation);
        assertEquals("101", applicant.defaultStudentId);

        // Then removed again: the binding is gone and so is the child from that parent's list.
        Screens.click(screen.findViewById(R.id.lp10_mine_parent_detail_btn_view));
        Screens.confirm(screen, "delparent");
        stub.waitFor(screen::isFinishing);
        assertNull(school.binding(applicant, "101"));
        assertTrue(applicant.children.isEmpty());
    }

    @Test
    public void aRemarkIsStoredForTheViewer() {
        Screens.click(screen.findViewById(R.id.lp10_mine_parent_detail_name_view));
        remark("小赵");
        stub.waitFor(() -> Screens.text(screen, "小赵") != null);
        assertEquals("小赵", school.remarks.values().iterator().next());
    }

    @Test
    public void aRemarkStartingWithADigitIsRefused() {
        Screens.click(screen.findViewById(R.id.lp10_mine_parent_detail_name_view));
        remark("2Tom");
        assertNotNull(Screens.dialog(screen, "editmaneinfo"));
        assertTrue(school.remarks.isEmpty());
    }

    private void remark(String text) {
        android.app.Dialog input = Screens.dialog(screen, "changeName").getDialog();
        ((EditText) input.findViewById(R.id.ll_et)).setText(text);
        input.findViewById(R.id.ll_confirm).performClick();
    }
}

package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ManageChildrenFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void listsTheChildrenSwitchesTheDefaultAndOpensOne() {
        // The seeded parent (101 张小明 the default, 103 王小刚) asks for 李小红, whom another parent manages.
        StubState.Account other = stub.state().addAccount("13900000003", "123456", "赵家长");
        ChildrenRoutes.State school = stub.state().area(ChildrenRoutes.State.class);
        school.bindAgreed(other, "102");
        StubState.Account parent = stub.login();
        school.bind(parent, "102", "2");
        CommActivity.openManageChildren(RuntimeEnvironment.getApplication());
        CommActivity manage = Screens.startNext();

        stub.waitFor(() -> Screens.text(manage, "李小红") != null);
        assertTrue(Screens.text(Screens.row(Screens.text(manage, "张小明")), "当前孩子") != null);
        assertTrue(Screens.text(Screens.row(Screens.text(manage, "李小红")), "等待审核") != null);
        View gang = Screens.row(Screens.text(manage, "王小刚"));
        Screens.click(gang.findViewById(R.id.lp10_choose_children_select));
        Screens.confirm(manage, "showchangestudnetdialogmanage");
        stub.waitFor(() -> "103".equals(parent.defaultStudentId));
        stub.waitFor(() -> Screens.text(Screens.row(Screens.text(manage, "王小刚")), "当前孩子") != null);

        Screens.click(Screens.row(Screens.text(manage, "张小明")).findViewById(R.id.lp10_manage_details));
        Intent detail = Screens.nextIntent();
        assertEquals("101", detail.getStringExtra("CHILDRENID"));
    }
}

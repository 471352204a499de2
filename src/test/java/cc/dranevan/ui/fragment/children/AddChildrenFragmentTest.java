package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AddChildrenFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /** Picks the school by searching for it, types the child and goes on. */
    private void enterChild(CommActivity add, String code, String name) {
        Screens.click(add.findViewById(R.id.lp10_add_children_school_view));
        ShadowActivity.IntentForResult pick = Screens.nextForResult(add);
        CommActivity schools = Screens.start(pick.intent);
        ((EditText) schools.findViewById(R.id.lp10_add_school_search)).setText("阳光");
        stub.waitFor(() -> Screens.text(schools, "阳光实验小学") != null && Screens.text(schools, "育才小学") == null);
        Screens.click(Screens.row(Screens.text(schools, "阳光实验小学")));
        assertTrue(schools.isFinishing());
        shadowOf(add).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        assertEquals("阳光实验小学", ((TextView) add.findViewById(R.id.lp10_add_children_school)).getText().toString());

        ((EditText) add.findViewById(R.id.lp10_add_children_code)).setText(code);
        ((EditText) add.findViewById(R.id.lp10_add_children_name)).setText(name);
        Screens.click(add.findViewById(R.id.lp10_add_children_next));
    }

    private CommActivity chooseIdentity(String identityName) {
        stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CommActivity identity = Screens.startNext();
        Screens.click(Screens.row(Screens.text(identity, identityName)));
        Screens.click(identity.findViewById(R.id.lp10_select_parent_identity_finish));
        Screens.confirm(identity, "exitKeyboard");
        return identity;
    }

    @Test
    public void aFirstChildWithNoMainAccountLeadsToTheMainScreen() {
        StubState.Account parent = stub.login("13800000002");
        CommActivity.launchAddChildren(RuntimeEnvironment.getApplication(), true, false);
        CommActivity add = Screens.startNext();
        enterChild(add, "S2023002", "李小红");
        chooseIdentity("妈妈");

        stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Screens.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", parent.defaultStudentId);
    }

    @Test
    public void aChildAddedFromManageChildrenClosesTheAddScreens() {
        StubState.Account parent = stub.login();
        CommActivity.openManageChildren(RuntimeEnvironment.getApplication());
        CommActivity manage = Screens.startNext();
        stub.waitFor(() -> Screens.text(manage, "王小刚") != null);
        Screens.click(Screens.text(manage, "添加孩子"));
        CommActivity add = Screens.startNext();
        enterChild(add, "S2023004", "赵小丽");
        CommActivity identity = chooseIdentity("爷爷");

        stub.waitFor(identity::isFinishing);
        assertTrue(add.isFinishing());
        stub.waitFor(() -> Screens.text(manage, "赵小丽") != null);
        assertTrue(parent.children.contains("104"));
    }

    @Test
    public void aChildTheSchoolDoesNotKnowIsRefused() {
        stub.login("13800000002");
        CommActivity.launchAddChildren(RuntimeEnvironment.getApplication(), true, false);
        CommActivity add = Screens.startNext();
        enterChild(add, "S2023002", "王小刚");

        stub.waitFor(() -> "没有找到这个孩子,请核对学号和姓名".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}

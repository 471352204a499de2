package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AddChildrenFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void picksTheSchoolBindsTheChildAndOpensTheMainScreen() {
        StubState.Account parent = stub.login("13800000002");
        CommActivity.launchAddChildren(RuntimeEnvironment.getApplication(), true, false);
        CommActivity add = Screens.startNext();

        Screens.click(add.findViewById(R.id.lp10_add_children_school_view));
        ShadowActivity.IntentForResult pick = Screens.nextForResult(add);
        CommActivity schools = Screens.start(pick.intent);
        ((EditText) schools.findViewById(R.id.lp10_add_school_search)).setText("阳光");
        stub.waitFor(() -> Screens.text(schools, "阳光实验小学") != null && Screens.text(schools, "育才小学") == null);
        Screens.click(Screens.row(Screens.text(schools, "阳光实验小学")));
        assertTrue(schools.isFinishing());
        shadowOf(add).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        assertEquals("阳光实验小学", ((TextView) add.findViewById(R.id.lp10_add_children_school)).getText().toString());

        ((EditText) add.findViewById(R.id.lp10_add_children_code)).setText("S2023002");
        ((EditText) add.findViewById(R.id.lp10_add_children_name)).setText("李小红");
        Screens.click(add.findViewById(R.id.lp10_add_children_next));
        stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CommActivity identity = Screens.startNext();
        // 李小红 has no main account yet: the parent becomes it.
        assertTrue(Screens.text(identity, "我是李小红的") != null);
        Screens.click(Screens.row(Screens.text(identity, "妈妈")));
        Screens.click(identity.findViewById(R.id.lp10_select_parent_identity_finish));
        Screens.confirm(identity, "exitKeyboard");

        stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Screens.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", parent.defaultStudentId);
    }

    @Test
    public void aChildTheSchoolDoesNotKnowIsRefused() {
        stub.login("13800000002");
        CommActivity.launchAddChildren(RuntimeEnvironment.getApplication(), true, false);
        CommActivity add = Screens.startNext();
        Screens.click(add.findViewById(R.id.lp10_add_children_school_view));
        ShadowActivity.IntentForResult pick = Screens.nextForResult(add);
        CommActivity schools = Screens.start(pick.intent);
        stub.waitFor(() -> Screens.text(schools, "阳光实验小学") != null);
        Screens.click(Screens.row(Screens.text(schools, "阳光实验小学")));
        shadowOf(add).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());

        ((EditText) add.findViewById(R.id.lp10_add_children_code)).setText("S2023002");
        ((EditText) add.findViewById(R.id.lp10_add_children_name)).setText("王小刚");
        Screens.click(add.findViewById(R.id.lp10_add_children_next));
        stub.waitFor(() -> "没有找到这个孩子,请核对学号和姓名".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}

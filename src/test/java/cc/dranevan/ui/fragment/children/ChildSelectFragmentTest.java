package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChildSelectFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void pickingAChildMakesItTheDefault() {
        // The seeded parent: students 101 张小明 (the default) and 103 王小刚.
        StubState.Account parent = stub.login();
        CommActivity.openSelectChildren(Screens.host(), "101");
        CommActivity select = Screens.startNext();

        stub.waitFor(() -> Screens.text(select, "王小刚") != null);
        assertTrue(Screens.text(select, "张小明") != null);
        Screens.click(Screens.row(Screens.text(select, "王小刚")));
        Screens.confirm(select, "showchangestudnetdialog");

        stub.waitFor(select::isFinishing);
        assertEquals("103", parent.defaultStudentId);
    }
}

/*
 * Opens the pending-audit screen for a parent who has asked to join children already bound to
 * another account. It checks two flows through the shared stub state. In one, a request is sent
 * again once and leaving goes through a logout confirmation. In the other, a card disappears after
 * its request is removed on the server and an event tells the screen to reload. Requests are
 * created directly in ChildrenRoutes' state before login, so the screen finds them on its first
 * load.
 */
package cc.dranevan.ui.fragment.pendingaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.LoginActivity;
import cc.dranevan.ui.fragment.children.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PendingAuditFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void aCardSendsItsRequestAgainOnce() {
        // 张小明 and 王小刚 are the seeded parent's; this parent asks to join.
        StubState.Account parent = stub.state().accountsByPhone.get("13800000002");
        ChildrenRoutes.State school = stub.state().area(ChildrenRoutes.State.class);
        ChildrenRoutes.Binding request = school.bind(parent, "101", "2");
        stub.login("13800000002");
        CommActivity.openPendingAudit(RuntimeEnvironment.getApplication());
        CommActivity audit = Screens.startNext();

        stub.waitFor(() -> Screens.text(audit, "重新申请") != null);
        Screens.click(audit.findViewById(R.id.lp10_children_pendingaudit_adapter_btn));
        stub.waitFor(() -> Screens.text(audit, "已重发申请") != null);
        // Both values are read from the stub's own records, so they check what the server received
        // rather than what the screen shows.
        assertEquals("0", request.repeat);
        assertEquals("1", school.isReview(parent));

        // Leaving asks first, then logs out.
        Screens.click(audit.findViewById(R.id.lp10_children_pendingaudit_close));
        Screens.confirm(audit, "exitlogindialog");
        // Peeking rather than getting leaves the started intent in Robolectric's queue while the
        // condition is polled.
        stub.waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aRequestTheMainAccountRemovedLeavesTheCards() {
        StubState.Account parent = stub.state().accountsByPhone.get("13800000002");
        ChildrenRoutes.State school = stub.state().area(ChildrenRoutes.State.class);
        school.bind(parent, "101", "2");
        school.bind(parent, "103", "2");
        stub.login("13800000002");
        CommActivity.openPendingAudit(RuntimeEnvironment.getApplication());
        CommActivity audit = Screens.startNext();
        stub.waitFor(() -> Screens.text(audit, card("张小明")) != null);

        // The server drops this binding without the screen knowing; the posted ChildAddedEvent is
        // what makes the screen load again, after which only the other card should remain.
        school.unbind(school.binding(parent, "101"));
        EventBus.getDefault().post(new ChildAddedEvent());
        stub.waitFor(() -> Screens.text(audit, card("张小明")) == null);
        assertNotNull(Screens.text(audit, card("王小刚")));
    }

    /**
     * Builds the expected card text from the same string resource, with the child's name in the
     * first and third places and the relationship label between, so the test follows any wording
     * change in the resource.
     */
    private static String card(String name) {
        return RuntimeEnvironment.getApplication().getString(R.string.lp10_pending_auditqueding_info, name, "妈妈", name);
    }
}

/*
 * Tests how the application reacts to API errors. After a logged-in state is seeded through the
 * stub server rule, an expired token or a child-removed code must update or clear UserPrefs, show
 * a toast and start the right screen. setUp resets the LocalBroadcastManager singleton before
 * calling onCreate again, so the application's receivers register on this test's context. It also
 * grants the two permissions the start-up screens check. Each test then runs the main looper,
 * directly or through waitFor, and reads the started activities off the shadow application.
 */
package cc.dranevan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cc.dranevan.basemoudle.network.ApiException;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.LoginActivity;
import cc.dranevan.ui.activity.MainActivity;

import com.umeng.message.PushAgent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager is a process-wide singleton that hands broadcasts on with the
        // context it was made with: under Robolectric that is an earlier test's application.
        // A fresh one, and the application's start again, as in a new process.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This runs after the singleton is cleared, so that anything onCreate registers goes to a
        // manager made with this test's application.
        app.onCreate();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void anExpiredTokenLogsOutToTheLoginScreen() {
        stub.login();
        // Gives the push agent two tags first. The later assertion that the tag list is empty can
        // then only pass if the logout removed them, not because none were ever set.
        PushAgent.getInstance(app).getTagManager().update((ok, result) -> { }, "class_11", "school_1");
        // Another device logged the account in since: the stored token is no longer valid.
        stub.state().newToken(stub.state().accountsByPhone.get(StubServerRule.PHONE));

        // MainActivity's requests go out with the stale token. The refusal comes back on a network
        // thread, which is why the wait below keeps idling the looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] login = new Intent[1];
        stub.waitFor(() -> {
            // Started activities are drained one per check and only a LoginActivity intent is
            // kept, so screens started before it are skipped without failing the test.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                login[0] = next;
            }
            return login[0] != null;
        });
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing task, so pressing back on the login screen
        // cannot return to MainActivity.
        assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(TextUtils.isEmpty(UserPrefs.getInstance().getToken()));
        assertTrue(PushAgent.getInstance(app).getTagManager().getTags().isEmpty());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childRemovedCodesStoreTheStateAndOpenAddChildOrPendingAudit() {
        stub.login();
        // The exception is only constructed, never thrown. Construction followed by an idle of the
        // main looper is what must start the add-child screen and rewrite the stored flags.
        new ApiException(ApiException.CODE_CHILD_DELETED, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent addChild = shadowOf(app).getNextStartedActivity();
        assertTrue(addChild.getAction().endsWith("AddChildrenFragment"));
        assertEquals("0", UserPrefs.getInstance().getHaveChild());
        assertEquals("1", UserPrefs.getInstance().getIsReview());

        // The second code arrives in the same session. It must open the pending-audit fragment
        // inside CommActivity, recognised by the suffix of the intent's action, and flip
        // have_child from "0" to "1".
        new ApiException(ApiException.CODE_CHILD_REMOVED, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent audit = shadowOf(app).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), audit.getComponent().getClassName());
        assertTrue(audit.getAction().endsWith("PendingAuditFragment"));
        assertEquals("1", UserPrefs.getInstance().getHaveChild());
        assertEquals("您的孩子被删除了", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the login screen through its field checks and a stub server, from empty fields to a
 * stored session. The screen is opened from the guide's intent, and each button press goes through
 * the shared click helper. First an empty phone and then an empty password are refused by toast. A
 * wrong password gets the server's refusal, and the correct one finishes the screen. The test then
 * checks the saved token, the child flag and the flags on the intent that starts the main screen.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.lpty.R;
import cc.dranevan.testing.StubServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void loginChecksTheFieldsThenStoresTheSessionAndOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opened as the guide opens it; no progress dialog covers the fields.
        click(Robolectric.buildActivity(LoginRegisterActivity.class).setup().get(), R.id.lp10_guide_login);
        // Built from the intent the guide started, so the login screen gets the same extras it
        // would get in the app.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(dialogShowing());
        EditText phone = activity.findViewById(R.id.lp10_login_phone);
        EditText password = activity.findViewById(R.id.lp10_login_password);

        // A direct click is enough for the first press, since no earlier click is inside the
        // one-second window.
        activity.findViewById(R.id.lp10_login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        phone.setText(StubServerRule.PHONE);
        click(activity, R.id.lp10_login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        click(activity, R.id.lp10_login_btn);
        // The login request is answered asynchronously by the stub, so waitFor polls until the
        // refusal toast appears, and the progress dialog must be gone by then.
        stub.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogShowing());

        password.setText(StubServerRule.PASSWORD);
        click(activity, R.id.lp10_login_btn);
        stub.waitFor(activity::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored token must be the one the stub holds for this phone, and "1" is the child
        // flag the stub's login reply leads to.
        assertEquals(stub.state().accountsByPhone.get(StubServerRule.PHONE).token, UserPrefs.getInstance().getToken());
        assertEquals("1", UserPrefs.getInstance().getHaveChild());
        // With CLEAR_TASK set, back from the main screen cannot return to login.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static boolean dialogShowing() {
        // A null latest dialog means none has been shown at all, which also counts as not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** SafeClickListener drops a click within a second of the last one. */
    static void click(android.app.Activity activity, int id) {
        // Idling the main looper for a second moves the clock past that window and runs queued
        // work first, so every click made through this helper reaches the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }
}

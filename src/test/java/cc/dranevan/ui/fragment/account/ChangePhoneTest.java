/*
 * Runs the change-phone chain of CommActivity screens against the stub. The chain is password
 * confirmation, then the new phone number, then the SMS code. Each step starts the next one
 * asynchronously, so the test waits with peekNextStartedActivity and then lets next take the
 * intent. The test finds the account by the saved token and checks that the phone was bound and
 * that every step closed. It also covers a wrong password, a short number refused before any
 * request, and a wrong code.
 */
package cc.dranevan.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** User info's phone row: password check, new phone and code, user/edit_user_phone. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the intent started last and builds CommActivity from it, so each call takes one step
     * further.
     */
    private Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CommActivity.class, intent).setup().get();
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(Activity screen, int id) {
        // Moving the clock a second first keeps the click guard from dropping repeated presses.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /**
     * Logs in through the stub and opens the first step, which asks for the current password.
     */
    private Activity confirmPassword() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        stub.login();
        CommActivity.openSettingPwdConfirm(app);
        return next();
    }

    @Test
    public void newPhoneIsBoundAndTheStepsClose() {
        Activity confirm = confirmPassword();
        type(confirm, R.id.lp10_password_edittext, StubServerRule.PASSWORD);
        click(confirm, R.id.lp10_mine_change_phone_next);
        // Peeking leaves the intent in place for next to take.
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Activity stepOne = next();
        type(stepOne, R.id.lp10_phone_edittext, "13900000009");
        click(stepOne, R.id.lp10_send_sms);
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The code sent for a phone change is stored under the purpose resetphone.
        String code = stub.state().codes.get("13900000009|resetphone");

        Activity stepTwo = next();
        type(stepTwo, R.id.lp10_password, code);
        click(stepTwo, R.id.lp10_mine_bind_sms_ok);
        // Finishing the last step closes the whole chain, which is checked for the earlier steps
        // below.
        stub.waitFor(stepTwo::isFinishing);

        // The account is found by the saved token rather than by phone, because the phone is what
        // changed.
        StubState.Account account = stub.state().accountByToken(
                cc.dranevan.basemoudle.util.prefs.UserPrefs.getInstance().getToken());
        assertEquals("13900000009", account.phone);
        assertTrue(confirm.isFinishing());
        assertTrue(stepOne.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity confirm = confirmPassword();
        type(confirm, R.id.lp10_password_edittext, "wrong-pwd");
        click(confirm, R.id.lp10_mine_change_phone_next);
        stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Null means the refusal kept the chain from starting its next step.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void invalidPhoneAndWrongCodeAreRefused() {
        Activity confirm = confirmPassword();
        type(confirm, R.id.lp10_password_edittext, StubServerRule.PASSWORD);
        click(confirm, R.id.lp10_mine_change_phone_next);
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity stepOne = next();
        type(stepOne, R.id.lp10_phone_edittext, "1390000");
        // A seven-digit number is refused by the screen itself, so the toast is checked at once
        // with no wait.
        click(stepOne, R.id.lp10_send_sms);
        assertEquals(app.getString(R.string.lp10_register_step_phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(stepOne, R.id.lp10_phone_edittext, "13900000009");
        click(stepOne, R.id.lp10_send_sms);
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String code = stub.state().codes.get("13900000009|resetphone");
        Activity stepTwo = next();
        // Adding one modulo 1000000 and padding to six digits always gives a different code. For
        // example, 999999 becomes "000000".
        type(stepTwo, R.id.lp10_password, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(stepTwo, R.id.lp10_mine_bind_sms_ok);
        // String.valueOf turns a missing toast into "null", so the comparison works before any
        // toast appears.
        stub.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(StubServerRule.PHONE, stub.state().accountByToken(
                cc.dranevan.basemoudle.util.prefs.UserPrefs.getInstance().getToken()).phone);
        assertFalse(stepTwo.isFinishing());
    }
}

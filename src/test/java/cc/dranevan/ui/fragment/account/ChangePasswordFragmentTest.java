/*
 * Tests the change-password screen that CommActivity opens after a stub login. submit fills the
 * three fields and presses finish, then returns the first toast that follows. Local checks on
 * length and equality must refuse before any request, which the test proves by seeing the stub's
 * password unchanged. A wrong old password is refused by the server, and a valid change is stored
 * and finishes the screen.
 */
package cc.dranevan.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cc.dranevan.lpty.R;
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

/** User info's change-password row: the screen's checks, then user/change_pwd. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Logs in through the stub, lets openSettingPwd start its intent, and builds CommActivity from
     * that intent.
     */
    private Activity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        stub.login();
        CommActivity.openSettingPwd(app);
        return Robolectric.buildActivity(CommActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String submit(Activity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.lp10_old_password_edittext)).setText(old);
        ((EditText) screen.findViewById(R.id.lp10_new_password_edittext1)).setText(new1);
        ((EditText) screen.findViewById(R.id.lp10_new_password_edittext2)).setText(new2);
        // Clearing the toast first makes null mean "no answer yet", so the wait ends on this
        // submission's toast. The clock moves one second so the click guard accepts the press.
        ShadowToast.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(R.id.lp10_mine_change_pwd_finish).performClick();
        stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordIsStored() {
        Activity screen = open();

        assertEquals("密码修改成功", submit(screen, StubServerRule.PASSWORD, "abcdef1", "abcdef1"));
        assertEquals("abcdef1", stub.state().accountsByPhone.get(StubServerRule.PHONE).password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lengthAndEqualityChecksRefuseBeforeTheServer() {
        Activity screen = open();
        Application app = RuntimeEnvironment.getApplication();

        // A padded five-letter value and a fourteen-letter value both get error2. The new password
        // equal to the old one gets error4, and two new passwords that differ get error5.
        assertEquals(app.getString(R.string.lp10_mine_change_pwd_error2), submit(screen, StubServerRule.PASSWORD, "  abc12  ", "  abc12  "));
        assertEquals(app.getString(R.string.lp10_mine_change_pwd_error2), submit(screen, StubServerRule.PASSWORD, "abcdefghijklmn", "abcdefghijklmn"));
        assertEquals(app.getString(R.string.lp10_mine_change_pwd_error4), submit(screen, StubServerRule.PASSWORD, StubServerRule.PASSWORD, StubServerRule.PASSWORD));
        assertEquals(app.getString(R.string.lp10_mine_change_pwd_error5), submit(screen, StubServerRule.PASSWORD, "abcdef1", "abcdef2"));
        // The stub still holding the old password shows none of these refusals reached the server.
        assertEquals(StubServerRule.PASSWORD, stub.state().accountsByPhone.get(StubServerRule.PHONE).password);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        Activity screen = open();

        // This refusal text comes from the stub's reply, not from the screen's own checks.
        assertEquals("原密码错误", submit(screen, "wrong-pwd", "abcdef1", "abcdef1"));
        assertEquals(StubServerRule.PASSWORD, stub.state().accountsByPhone.get(StubServerRule.PHONE).password);
        assertFalse(screen.isFinishing());
    }
}

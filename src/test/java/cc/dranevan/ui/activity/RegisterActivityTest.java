/*
 * Runs the three-step register screen against the stub server, both for a new account and for a
 * reset password. Each step starts the next step as a new RegisterActivity, and next waits for
 * that intent and builds it. SMS codes are read from the stub's state under the key
 * "phone|purpose". A last test checks the first step's leave-confirmation dialog across repeated
 * back presses.
 */
package cc.dranevan.ui.activity;

import static cc.dranevan.ui.activity.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.fragment.children.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Set in setUp before each test, and used by the helpers to read started intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void registerFromLoginCreatesTheAccountAndOpensAddChild() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.lp10_login_register);
        Activity step1 = next();
        ((EditText) step1.findViewById(R.id.lp10_phone_edittext)).setText("13900000009");
        click(step1, R.id.lp10_send_sms);
        Activity step2 = next();
        // The stub keeps each sent code under "phone|purpose"; here the purpose is register.
        String code = stub.state().codes.get("13900000009|register");
        ((EditText) step2.findViewById(R.id.lp10_password)).setText(code);
        click(step2, R.id.lp10_next);
        Activity step3 = next();
        ((EditText) step3.findViewById(R.id.lp10_name_edittext)).setText("赵家长");
        ((EditText) step3.findViewById(R.id.lp10_password_edittext)).setText("abc123");
        click(step3, R.id.lp10_register_finish);

        Intent addChild = waitForStart();
        assertEquals(CommActivity.class.getName(), addChild.getComponent().getClassName());
        // CommActivity is sent to a page by the action, so its ending names the page opened after
        // registration.
        assertTrue(addChild.getAction().endsWith("AddChildrenFragment"));
        StubState.Account account = stub.state().accountsByPhone.get("13900000009");
        assertEquals("赵家长", account.name);
        assertEquals("abc123", account.password);
        assertEquals(account.token, UserPrefs.getInstance().getToken());
        // The last step closes itself once it hands over to the add-child page.
        assertTrue(step3.isFinishing());
    }

    @Test
    public void findPasswordSetsTheNewPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.lp10_login_forget_pwd);
        Activity step1 = next();
        ((EditText) step1.findViewById(R.id.lp10_phone_edittext)).setText(StubServerRule.PHONE);
        click(step1, R.id.lp10_send_sms);
        Activity step2 = next();
        ((EditText) step2.findViewById(R.id.lp10_password)).setText(stub.state().codes.get(StubServerRule.PHONE + "|findpwd"));
        click(step2, R.id.lp10_next);
        Activity step3 = next();
        // In the find-password flow the name field is not shown, and only the new password is
        // typed.
        assertTrue(!step3.findViewById(R.id.lp10_name_edittext).isShown());
        ((EditText) step3.findViewById(R.id.lp10_password_edittext)).setText("newpass1");
        click(step3, R.id.lp10_register_finish);

        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("newpass1", stub.state().accountsByPhone.get(StubServerRule.PHONE).password);
    }

    @Test
    public void backPressedTwiceQuicklyOnTheFirstStepAsksOnceAndAgainAfterACancel() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.lp10_login_register);
        FragmentActivity step1 = (FragmentActivity) next();
        // Two presses with no idle between them must still produce a single dialog under the tag
        // addchildrendialog; Screens.dialog finds it by that tag.
        step1.onBackPressed();
        step1.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog asked = (AlertDialog) Screens.dialog(step1, "addchildrendialog").getDialog();
        // Cancelling keeps the first step open, so the next back press must ask again.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        step1.onBackPressed();
        // Confirming this time must finish the first step.
        Screens.confirm(step1, "addchildrendialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step1.isFinishing());
    }

    private Intent waitForStart() {
        // getNextStartedActivity removes the intent it returns, so the lambda saves it in the
        // array. A local variable could not be assigned from inside the lambda.
        Intent[] started = new Intent[1];
        stub.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the register step the app started last. */
    private Activity next() {
        // Fails unless the intent started last is another register step.
        Intent intent = waitForStart();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        Activity step = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertNotNull(step);
        return step;
    }
}

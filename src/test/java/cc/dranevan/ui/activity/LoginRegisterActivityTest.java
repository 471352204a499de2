/*
 * Checks the guide screen's two buttons. Register starts the register screen with TYPE 1 and
 * records the version as seen. Login starts the login screen.
 */
package cc.dranevan.ui.activity;

import static cc.dranevan.ui.activity.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cc.dranevan.basemoudle.util.prefs.GuidePrefs;
import cc.dranevan.lpty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    @Test
    public void guideLeadsToRegisterAndLoginAndIsPassedForThisVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One guide instance serves both clicks; the helper's one-second idle lets the second
        // click through.
        Activity guide = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();

        click(guide, R.id.lp10_guide_register);
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The default of 0 makes a missing TYPE extra fail this check rather than pass by chance.
        assertEquals(1, register.getIntExtra("TYPE", 0));
        // The manifest's versionCode: the splash skips the guide from now on.
        assertEquals(10031, GuidePrefs.getInstance().getVersionStatus());

        // The guide stays usable after the register click, so the login button still starts its
        // screen.
        click(guide, R.id.lp10_guide_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

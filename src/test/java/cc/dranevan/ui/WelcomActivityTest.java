/*
 * Covers three start-up branches of the splash screen: a first start with nothing granted, a
 * refused permission, and a later start with a login. On first start the activity shows an
 * explanation dialog and then requests the permissions with code 1. Only once all are granted does
 * it wait, open the next screen and finish. The tests move the main looper's clock with idleFor to
 * get past that delay. The result is read from the shadow application's started activities.
 */
package cc.dranevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cc.dranevan.basemoudle.account.DeviceInfo;
import cc.dranevan.basemoudle.util.prefs.GuidePrefs;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.LoginRegisterActivity;
import cc.dranevan.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void firstStartAsksForThePermissionsThenOpensTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        // The push registration at app start keeps the device token.
        assertFalse(TextUtils.isEmpty(UserPrefs.getInstance().getPushToken()));
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Two seconds pass with the dialog open and nothing starts, so the delayed jump is not
        // scheduled before the permissions are granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(welcome).getLastRequestedPermission().requestCode);
        // The grant is recorded on the shadow before the result callback, so any recheck of the
        // permissions inside that callback sees them granted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        welcome.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // No login is stored, so the jump goes to LoginRegisterActivity.
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodOffersTheSettingsAndRefusingCloses() {
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // The result is delivered directly, with nothing granted on the shadow. The denied phone
        // permission must lead to the settings dialog, and choosing the negative button finishes
        // the splash.
        welcome.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog settings = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("去设置", settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startAfterTheGuideWithALoginOpensTheMainScreenAndLeavingEarlyOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        GuidePrefs.getInstance().setVersionStatus(DeviceInfo.getVersionCode());
        stub.login();

        // A splash torn down before its delay ends must start nothing, even after 2 s of looper
        // time.
        ActivityController<WelcomActivity> left = Robolectric.buildActivity(WelcomActivity.class).setup();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second splash left running reaches MainActivity after 1.5 s, because a login is
        // stored.
        Robolectric.buildActivity(WelcomActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

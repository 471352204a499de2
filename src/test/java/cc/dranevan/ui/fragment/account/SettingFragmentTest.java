/*
 * Tests the settings screen that CommActivity opens after a stub login. The about rows lead to a
 * version page and to a page of TYPE 3. The cache row shows the cache directory's size and clears
 * it. Logout drops the token and starts the login screen. next builds the screen from the intent
 * started last, and click moves the clock a second so the click guard lets each press through.
 */
package cc.dranevan.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.lpty.AppBuildInfo;
import cc.dranevan.lpty.R;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The settings screen (mine tab's setting row): about pages, cache, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity next() {
        return Robolectric.buildActivity(CommActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void click(Activity screen, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /**
     * Logs in through the stub, lets openSetting start its intent, and builds the settings screen.
     */
    private Activity openSettings() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        stub.login();
        CommActivity.openSetting(app);
        return next();
    }

    @Test
    public void aboutRowsOpenTheThreePages() {
        click(openSettings(), R.id.lp10_mine_setting_about);
        Activity about = next();
        click(about, R.id.lp10_mine_about_info2_view);
        Activity page = next();

        // The title on the version page joins the build's version name and a fixed suffix.
        assertEquals(AppBuildInfo.VERSION_NAME + " 新版本介绍：",
                ((TextView) page.findViewById(R.id.lp10_mine_about_title)).getText().toString());
        click(about, R.id.lp10_mine_about_info3_view);
        // This page is only checked by its TYPE extra, so it is never built.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("TYPE", 0));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Written before the screen opens so the size shown when it opens includes the file. 3 *
        // 1024 * 1024 bytes appears as "3.0MB", and after clearing the row shows "0.0KB".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "picture.jpg"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Activity settings = openSettings();
        TextView size = (TextView) settings.findViewById(R.id.lp10_mine_setting_cache_size);
        assertEquals("3.0MB", size.getText().toString());

        click(settings, R.id.lp10_mine_setting_cache);

        assertFalse(new File(app.getCacheDir(), "picture.jpg").exists());
        assertEquals("0.0KB", size.getText().toString());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        click(openSettings(), R.id.lp10_mine_setting_logout);

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Either an absent or an empty token counts as logged out.
        assertTrue(UserPrefs.getInstance().getToken() == null || UserPrefs.getInstance().getToken().isEmpty());
    }
}

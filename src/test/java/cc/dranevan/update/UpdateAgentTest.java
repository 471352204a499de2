/*
 * Each test sets the version in CommonRoutes' state first, then goes through clickCheckForUpdate,
 * so the very first answer already carries that version. The settings screen is built from its
 * queued intent, and the row is tapped after the permissions are granted and the user is logged
 * in. A higher version code gives a prompt whose positive button downloads the package and starts
 * the installer on it. An equal code only gives a toast, and an unreachable server gives the
 * request error.
 */
package cc.dranevan.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import cc.dranevan.api.ApiClient;
import cc.dranevan.config.ApiConfig;
import cc.dranevan.lpty.AppBuildInfo;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.CommonRoutes;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's check-for-update row against the server's latest version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private Activity clickCheckForUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the screen exists, so the check runs as if the user
        // had already allowed them.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        stub.login();
        CommActivity.openSetting(app);
        // Settings is built from the intent openSetting queued, since Robolectric only records it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        settings.findViewById(R.id.lp10_mine_setting_update).performClick();
        return settings;
    }

    @Test
    public void newerVersionIsPromptedDownloadedAndHandedToTheInstaller() throws Exception {
        CommonRoutes.CommonState common = stub.state().area(CommonRoutes.CommonState.class);
        // One above the installed build's code, so the server's version counts as newer.
        common.latest.addProperty("i_version", AppBuildInfo.VERSION_CODE + 1);
        clickCheckForUpdate();
        stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Besides the positive button that starts the download, the prompt is expected to offer a
        // neutral one.
        assertNotNull(prompt.getButton(DialogInterface.BUTTON_NEUTRAL));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The wait ends once the installer intent is queued; peeking leaves it for the next line
        // to take.
        stub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog reached 100 and was closed before the installer was started.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cc.dranevan.lpty.updatefileprovider", install.getData().getAuthority());
        // update_cache_path.xml maps "update_cache" to the cache folder.
        File installed = new File(app.getCacheDir(), install.getData().getPath().replaceFirst("^/update_cache/", ""));
        assertArrayEquals(common.file, Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void sameVersionReportsNoneNewer() {
        // An equal code means the server has nothing newer.
        stub.state().area(CommonRoutes.CommonState.class).latest.addProperty("i_version", AppBuildInfo.VERSION_CODE);
        clickCheckForUpdate();
        stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Either no dialog at all or one that is not the update prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
    }

    @Test
    public void failedRequestReportsItsError() {
        // Port 1 on the loopback address normally has no listener, so the request fails to
        // connect.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/";
        ApiClient.instance = null;
        clickCheckForUpdate();
        stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("正在努力请求中,请稍后重试...", ShadowToast.getTextOfLatestToast());
    }
}

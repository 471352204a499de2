/*
 * Follows a new-homework push from the push service to the homework tab, one hop at a time. The
 * service reads the push as a JSON body extra and starts WelcomActivity. The splash then forwards
 * to MainActivity after its delay, because permissions are granted, the guide is marked as seen
 * and a login is stored. MainActivity reads the deep link and starts itself again on tab index 1.
 * Each hop is taken from the shadow application's started activities and launched by hand with the
 * intent it received.
 */
package cc.dranevan.tools.parseraction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cc.dranevan.basemoudle.account.DeviceInfo;
import cc.dranevan.basemoudle.util.prefs.GuidePrefs;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.WelcomActivity;
import cc.dranevan.ui.activity.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aNewHomeworkPushOpensTheHomeworkTabThroughTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Marking this version's guide as seen, together with the permissions above and the login
        // below, sends the splash to the main screen instead of the guide or the permission
        // dialog.
        GuidePrefs.getInstance().setVersionStatus(DeviceInfo.getVersionCode());
        stub.login();

        JSONObject body = new JSONObject().put("title", "新作业").put("text", "老师布置了今日作业")
                .put("activity", WelcomActivity.class.getName()).put("custom", "appTarget://newhomework");
        Robolectric.buildService(MyPushIntentService.class, new Intent().putExtra("body", body.toString()))
                .create().startCommand(0, 1);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(WelcomActivity.class, splash).setup();
        // Advances the main looper's clock by 1.5 s so the splash's delayed jump runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent homework = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals(1, homework.getIntExtra("INDEX", 0));
    }
}

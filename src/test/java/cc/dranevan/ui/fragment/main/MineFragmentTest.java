/*
 * Tests the mine tab of MainActivity, started with INDEX 2, signed in as the second seeded parent.
 * openMineTab grants permissions, binds that account to student 101, signs in and starts the
 * activity, in that order. click moves the system clock one second forward, clicks a row and
 * returns the intent the click started, or null. The first test checks the parent and child text
 * and each row's intent. The second points ApiClient at an unreachable address so the first load
 * fails, restores the address, and checks that a row needing the data reloads instead of opening.
 */
package cc.dranevan.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.config.ApiConfig;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The main screen's mine tab: genearch/mine/get_default_children and the rows it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * All intents are read from this application's shadow, because the rows start their activities
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The second seeded parent, bound to student 101 as 爸爸 (identity 1). */
    private Activity openMineTab() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        StubState.Account account = stub.state().accountsByPhone.get("13800000002");
        // The binding is made before login and before the activity starts, so the first load
        // already returns student 101.
        stub.state().area(ChildrenRoutes.State.class).bindAgreed(account, "101");
        stub.login("13800000002");
        Intent intent = new Intent(app, MainActivity.class).putExtra("INDEX", 2);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent click(Activity screen, int id) {
        // Moves the shadow system clock forward one second before each click, so successive clicks
        // in one test are spaced in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        // Returns null when the click started nothing, which the second test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheParentAndDefaultChildAndOpensTheRows() {
        Activity main = openMineTab();
        TextView childName = (TextView) main.findViewById(R.id.lp10_mine_children_name);
        stub.waitFor(() -> childName.getText().length() > 0);

        assertEquals("张小明", childName.getText().toString());
        assertEquals("阳光实验小学", ((TextView) main.findViewById(R.id.lp10_mine_children_school)).getText().toString());
        assertEquals("张小明的爸爸", ((TextView) main.findViewById(R.id.lp10_mine_userinfo_text)).getText().toString());

        // The account row passes a parcelable MineData holding the parent's phone and name.
        MineData account = click(main, R.id.lp10_mine_setting_account).getParcelableExtra("MINEDATA");
        assertEquals("13800000002", account.getParent_phone());
        assertEquals("李家长", account.getParent_name());
        assertEquals("101", click(main, R.id.lp10_mine_children).getStringExtra("CHILDRENID"));
        assertTrue(click(main, R.id.lp10_mine_setting).getAction().endsWith("SettingFrament"));
        assertTrue(click(main, R.id.lp10_mine_manage).getAction().endsWith("ManageChildrenFrament"));
        assertEquals("https://support.example/", click(main, R.id.lp10_mine_help).getStringExtra("url"));
    }

    @Test
    public void rowNeedingDataReloadsInstead() {
        // Nothing listens on port 1 of loopback, so the first load fails; the instance is cleared
        // here and again after the restore, so that the changed URL is the one used.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/";
        ApiClient.instance = null;
        Activity main = openMineTab();
        // Idling the main looper lets the failed load run its course before the working URL is
        // restored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ApiConfig.BASE_URL = stub.server.baseUrl();
        ApiClient.instance = null;
        TextView childName = (TextView) main.findViewById(R.id.lp10_mine_children_name);

        // With no data loaded, the account row starts nothing and reloads instead; the wait then
        // sees the child's name arrive.
        assertNull(click(main, R.id.lp10_mine_setting_account));
        stub.waitFor(() -> childName.getText().length() > 0);
        assertEquals("张小明", childName.getText().toString());
    }
}

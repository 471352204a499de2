/*
 * Runs InitService against the stub server and checks what it stores: a new token that replaces
 * the login one, the level version, and the score-level table that ScoreEvaluator reads.
 * runInitService waits until the service stops itself, so its requests have all been answered
 * before anything is asserted. The second test shows the level table is fetched only when the
 * server's level_version is greater than the stored one.
 */
package cc.dranevan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.stub.CommonRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.tools.prefs.InitSettings;
import cc.dranevan.tools.prefs.LevelSettings;
import cc.dranevan.tools.score.ScoreEvaluator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitServiceTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /** Starts the service as WelcomActivity does and waits until it stops itself. */
    private void runInitService() {
        InitService service = Robolectric.buildService(InitService.class).create().startCommand(0, 1).get();
        stub.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void storesTheTokenAndTheGrownLevelTable() throws Exception {
        StubState.Account account = stub.login();
        String loginToken = UserPrefs.getInstance().getToken();

        runInitService();

        // The service's call makes the stub issue the account a fresh token, so the token stored
        // at login no longer matches the account's.
        assertNotEquals(loginToken, account.token);
        assertEquals(account.token, UserPrefs.getInstance().getToken());
        assertEquals(2, InitSettings.getInstance().getLevelVersion());
        // The table is read once per process: a new process starts without it.
        java.lang.reflect.Field cache = ScoreEvaluator.class.getDeclaredField("cachedScoreTable");
        cache.setAccessible(true);
        cache.set(null, null);
        // Item 8, boy, grade 7: the built-in table has no rule, the server's has [155, 143, 73].
        assertEquals(3, ScoreEvaluator.evaluateScore(155, "8", "1", "7"));
        assertEquals(2, ScoreEvaluator.evaluateScore(150, "8", "1", "7"));
    }

    @Test
    public void fetchesTheLevelTableOnlyWhenLevelVersionGrows() {
        stub.login();
        // The server sends level_version 2, as the first test shows, so with 2 already stored the
        // first run leaves the table empty.
        InitSettings.getInstance().setLevelVersion(2);

        runInitService();
        assertEquals("", LevelSettings.getInstance().getLevel());

        // Raising the server's level_version to 3 makes the next run fetch the table and store it
        // exactly as the stub's scoreLevels text.
        stub.state().area(CommonRoutes.CommonState.class).init.addProperty("level_version", 3);
        runInitService();
        assertEquals(3, InitSettings.getInstance().getLevelVersion());
        assertEquals(stub.state().area(CommonRoutes.CommonState.class).scoreLevels.toString(),
                LevelSettings.getInstance().getLevel());
    }
}

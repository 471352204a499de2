/*
 * Wraps each test in a JUnit ExternalResource: before() starts StubServer and rewires the app's
 * static state to it, and after() stops it. The rewiring covers the base-URL system property,
 * ApiConfig.BASE_URL, a cleared ApiClient instance, and a fresh LocalBroadcastManager. The
 * application's errorReceiver is registered on that manager for ApiException.ERROR_ACTION. login()
 * writes a session straight into UserPrefs without going through a screen. waitFor is where tests
 * alternate between running the main looper and giving network threads time to answer.
 */
package cc.dranevan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cc.dranevan.basemoudle.network.ApiException;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.config.ApiConfig;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubServer;
import cc.dranevan.stub.StubState;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the server stand-in for one test and points the app at it:
 * <pre>
 *   &#64;Rule public StubServerRule stub = new StubServerRule();
 *   ...
 *   stub.login();                          // the seeded parent 13800000001 / 123456
 *   ... start the screen, click ...
 *   stub.waitFor(() -> view.getText().length() > 0);   // runs the main looper until true
 *   stub.state().area(MyState.class) ...   // what the server stored
 * </pre>
 * Each test gets a fresh server (state seeded from stubs/server/data) on its own port; the
 * lpty.base_url setting and ApiConfig.BASE_URL point at it, and ApiClient rebuilds its services.
 */
public class StubServerRule extends ExternalResource {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        System.setProperty("lpty.base_url", server.baseUrl());
        ApiConfig.BASE_URL = server.baseUrl();
        // ApiClient keeps the services built against the previous test's server.
        try {
            Class.forName("cc.dranevan.api.ApiClient").getField("instance").set(null, null);
        } catch (ClassNotFoundException e) {
            // not in the build yet
        }
        // LocalBroadcastManager keeps the first test's application (and its receivers) for the
        // whole JVM: this test's application gets its own, with the app's error receiver on it.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        try {
            // getDeclaredField sees only fields declared on the application's own runtime class.
            // If that class lacks errorReceiver, NoSuchFieldException is raised and no receiver is
            // registered.
            Field receiver = app.getClass().getDeclaredField("errorReceiver");
            receiver.setAccessible(true);
            LocalBroadcastManager.getInstance(app).registerReceiver((BroadcastReceiver) receiver.get(app),
                    new IntentFilter(ApiException.ERROR_ACTION));
        } catch (NoSuchFieldException e) {
            // a test application without the app's receiver
        }
    }

    @Override
    protected void after() {
        // Only the server is stopped. The URL settings keep pointing at its port until the next
        // test's before() replaces them.
        server.stop();
    }

    public StubState state() {
        return server.state;
    }

    /** Logs the seeded parent in (13800000001, main account of students 101 and 103, default 101). */
    public StubState.Account login() {
        return login(PHONE);
    }

    /**
     * Logs an account of the server in and stores the login as LoginUtil.saveLoginInfo does
     * (token, have_child, is_review in UserPrefs), without opening the next screen.
     */
    public StubState.Account login(String phone) {
        // The phone must be one seeded in the server's state.
        StubState.Account account = server.state.accountsByPhone.get(phone);
        // newToken makes the server issue the account a new token, which replaces any older one,
        // as MyApplicationTest relies on. The same token becomes the app's stored login.
        UserPrefs.getInstance().setToken(server.state.newToken(account));
        ChildrenRoutes.State children = server.state.area(ChildrenRoutes.State.class);
        UserPrefs.getInstance().setHaveChild(children.haveChild(account));
        UserPrefs.getInstance().setIsReview(children.isReview(account));
        return account;
    }

    /** Runs the main looper until the condition holds (the answer arrives on a network thread); fails after 10 s. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}

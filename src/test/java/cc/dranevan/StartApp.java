/*
 * Drives the app from its launcher activity through each screen it opens on its own, with the
 * local StubServer behind ApiConfig.BASE_URL. Each round builds the started activity and makes it
 * visible, lets background work settle, prints its text and saves a PNG. It then moves the main
 * looper's clock on and takes the next activity the app started. The loop ends when no activity
 * was started, or after 20 screens. Settling comes before the dump so the screenshot already shows
 * the server's answers.
 */
package cc.dranevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.config.ApiConfig;
import cc.dranevan.stub.StubServer;
import cc.dranevan.ui.WelcomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (not a test; surefire runs it only by name):
 * <pre>  bash build/test.sh -Dtest=StartApp</pre>
 * Robolectric creates MyApplication, the server stand-in runs on this machine and the app's base
 * URL points at it, and WelcomActivity is launched as the launcher would. The host then does what
 * the device does and no more: it grants the permissions the app asks for at install, runs the
 * services and the clock, and opens each activity the app starts. Each screen reached is printed
 * (its visible text) and drawn to target/screens/NN-Name.png. Nothing is clicked, so the run ends
 * on the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // Set before any activity is built, so the app's requests reach the local server.
        ApiConfig.BASE_URL = server.baseUrl();
        System.out.println("server stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so permission checks in the first screens pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is not needed.
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomActivity.class);
        // The limit of 20 ends a run in which screens keep starting one another.
        for (int n = 1; intent != null && n <= 20; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(app);
            // Two-digit step numbers make the files sort in visiting order; for example, the first
            // is 01-WelcomActivity.png.
            show(activity, new File(dir, String.format("%02d-%s.png", n, type.getSimpleName())));
            // The clock runs on (a splash waits for it), then the next screen the app started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle(app);
            // null when the app started nothing, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /** Runs the services the app started and lets the server's answers reach the main thread. */
    @SuppressWarnings("unchecked")
    private static void settle(Application app) throws Exception {
        // Twenty rounds of 50 ms give background threads about a second to answer. Each round
        // first runs the services started so far, because a service may start others or post work.
        for (int i = 0; i < 20; i++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // Flags 0 and start id 1, as for a first start of the service.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // idle runs only what is already due and does not move the clock, unlike idleFor in
            // start.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(root);
        // The decor view must already be laid out, because a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so hidden views and everything under them are skipped
        // and only text on screen is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, as an empty field would show it on screen.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        // Recurses into every child, so nested layouts are printed in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

/*
 * Checks how PermissionChecker.handleResult splits a permissions result into granted and denied
 * callbacks, and when it runs a method annotated @Scheduled on the callback object. Gate records
 * every callback as a line of text. Splash adds a private @Scheduled(1) method that handleResult
 * has to find and call. The recorded list then shows both which calls happened and their order.
 */
package cc.dranevan.basemoudle.util.permission;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash screen's gate rests on this: the jump (@Scheduled) runs only when all that was asked was granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {
    static class Gate implements PermissionChecker.PermissionCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            calls.add("granted " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            calls.add("denied " + perms);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    static class Splash extends Gate {
        @Scheduled(value = 1)
        private void jump() {
            calls.add("jump");
        }
    }

    private static final String[] ASKED = {"phone", "storage"};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void theScheduledStepRunsOnlyWhenEveryPermissionOfItsRequestIsGranted() {
        Splash splash = new Splash();
        // Request 1 with storage denied gives both callbacks and no jump. Request 2 fully granted
        // gives the granted callback only, since the annotation's value is 1. Request 1 fully
        // granted gives the granted callback followed by the jump, so the jump runs after
        // onPermissionsGranted.
        PermissionChecker.handleResult(1, ASKED, new int[]{GRANTED, DENIED}, splash);
        PermissionChecker.handleResult(2, ASKED, new int[]{GRANTED, GRANTED}, splash);
        PermissionChecker.handleResult(1, ASKED, new int[]{GRANTED, GRANTED}, splash);
        assertEquals(java.util.Arrays.asList("granted [phone]", "denied [storage]",
                "granted [phone, storage]", "granted [phone, storage]", "jump"), splash.calls);
    }
}

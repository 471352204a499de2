/*
 * A screen calls requestPermissions and forwards the system's answer to handleResult, passing
 * itself and any other receivers. It can then call isPermanentlyDenied on the denied list to
 * decide whether to send the user to settings. handleResult splits the answers and reports each
 * non-empty group to every PermissionCallback receiver. Only if nothing was denied does it then
 * run the receivers' no-argument @Scheduled methods whose value equals the request code. No state
 * is kept between calls.
 */
package cc.dranevan.basemoudle.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them, asks for them (with a rationale when the system says one is
 * due), and sorts the answer into granted and denied for a PermissionCallback. When every
 * permission asked for was granted, the callback's methods marked @Scheduled(requestCode) run.
 */
public class PermissionChecker {

    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True for an empty list; stops at the first permission that isn't granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (!isGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String perm) {
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions. When the system says a rationale is due for one of them, the
     * rationale shows first and the request follows its OK button.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        // The OR stops asking the system once one permission wants a rationale; a single such
        // permission puts the dialog before the whole request.
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (showRationale) {
            // The dialog can't be cancelled, so the request goes ahead only when OK is pressed,
            // and then for all permissions at once.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, perms, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    /**
     * True when one of the (denied) permissions may no longer be asked for: the system shows no
     * dialog for it, only the app's settings page can grant it.
     */
    public static boolean isPermanentlyDenied(Activity activity, List<String> perms) {
        // Meant for the denied list from handleResult: before a permission is first requested the
        // system also reports no rationale, so calling this earlier can give true for a permission
        // never asked for.
        for (String perm : perms) {
            if (!isGranted(activity, perm) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions; an empty answer, as when the
        // request was interrupted, reaches no callback and runs nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallback) {
                if (!granted.isEmpty()) {
                    ((PermissionCallback) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallback) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Runs for every receiver, whether or not it is a PermissionCallback, and only when
            // every answer was a grant; a partial grant runs nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runScheduled(receiver, requestCode);
            }
        }
    }

    private static void runScheduled(Object receiver, int requestCode) {
        // Walks from the receiver's class up to, but not including, Object, reading declared
        // methods so private ones count too; setAccessible allows calling them.
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Scheduled scheduled = method.getAnnotation(Scheduled.class);
                // Methods that take parameters are skipped without notice.
                if (scheduled != null && scheduled.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A failure inside the method is rethrown wrapped around its own cause
                        // rather than the reflection wrapper.
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
    }
}

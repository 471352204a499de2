/*
 * Splash screen that holds entry until runtime permissions are granted, then hands off to the
 * version-based redirect. onCreate keeps any launchBundle passed in by a push message and starts
 * InitService. Every onResume runs checkPermissions, which either queues a delayed jump or shows a
 * rationale dialog that requests the denied permissions through PermissionChecker. Results arrive
 * in onRequestPermissionsResult and reach the callback methods: a permanent denial offers a
 * settings dialog, and any other denial re-runs the check. onPause cancels the queued jump.
 */
package cc.dranevan.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.util.permission.PermissionChecker;
import cc.dranevan.basemoudle.util.permission.PermissionDialog;
import cc.dranevan.basemoudle.util.permission.Scheduled;
import cc.dranevan.basemoudle.util.statusbar.StatusBarUtil;
import cc.dranevan.lpty.R;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.service.InitService;
import cc.dranevan.tools.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WelcomActivity extends BaseActivity implements PermissionChecker.PermissionCallback {

    private static final String TAG = "xyz-WelcomActivity";

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 888;
    private PermissionDialog permissionDialog;
    private AlertDialog alertDialog;
    private ArrayList<String> denied;
    Bundle launchBundle;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so the
        // splash starts a fresh stack and can be launched from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The bundle is present only when a push message opened the app. It carries the message's
        // custom content under "action" and is passed on unchanged to the redirect.
        if (intent != null && getIntent().getBundleExtra("launchBundle") != null) {
            launchBundle = intent.getBundleExtra("launchBundle");
        }
        disableSwipeBack();
        setContentView(R.layout.activity_main);

        InitService.start(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping any queued jump first keeps repeated resumes from stacking several redirects.
        handler.removeMessages(MSG_JUMP);
        checkPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash cancels the jump; onResume queues it again.
        handler.removeMessages(MSG_JUMP);
    }

    private static int MSG_JUMP = 1;
    private int splashDelay = 1500;
    /**
     * Built while the activity is constructed, so it posts to that thread's looper. When the
     * message fires, it redirects with the saved launchBundle and finishes the splash.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                Logger.debug(TAG, "在这里收到了WelcomActivity Handler");
                LoginUtil.redirectByVersion(activity, launchBundle);
                activity.finish();
            }
        }
    };


    /**
     * Uses the same request code as the permission request. The jump waits splashDelay (1500 ms)
     * after the check passes, so the splash stays visible for at least that long.
     */
    @Scheduled(REQUEST_PERMISSIONS)
    private void scheduleJump() {
        handler.sendEmptyMessageDelayed(MSG_JUMP, splashDelay);
    }

    private void checkPermissions() {
        // While the go-to-settings dialog is showing, a resume does nothing, so the rationale
        // dialog is not stacked on top of it.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        // denied is kept in a field because the rationale button, built only once, reads it when
        // clicked.
        denied = findDeniedPermissions(permissions);
        if (denied.isEmpty()) {
            scheduleJump();
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } else {
            StringBuffer deniedNames = new StringBuffer("提示:为了您能正常使用,请允许:");

            for (String permission : denied) {
                deniedNames.append("\n" + getPermissionName(permission));
            }

            // The rationale dialog is built once. Later passes update its message, and its button
            // asks for the denied list of the latest pass.
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage(deniedNames.toString())
                        .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuffer message = new StringBuffer();
                                message.append("为了您能正常使用,请允许").append(getPermissionName(denied.get(0))).append(": \n").append(getPermissionName(denied.get(0)));
                                requestPermissions(message.toString(), denied.toArray(new String[denied.size()]));
                            }
                        })
                        .create();
            } else {
                alertDialog.setMessage(deniedNames);
            }
            // Back presses and outside touches cannot dismiss the dialog, so the user's only way
            // forward is the permission request.
            if (!alertDialog.isShowing()) {
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

        }
    }

    private void requestPermissions(String value, String[] permissions) {
        PermissionChecker.requestPermissions(this, value, REQUEST_PERMISSIONS, permissions);
    }

    /**
     * 从传入的权限列表中提取所有拒绝的权限
     *
     * @param permissions
     * @return
     */
    private ArrayList<String> findDeniedPermissions(String[] permissions) {
        ArrayList<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            // 判断申请的权限是否通过
            if (!PermissionChecker.isGranted(this, perm)) {
                deniedList.add(perm);
            }
        }
        return deniedList;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog names only the first permission in the list. It is built with
        // REQUEST_SETTINGS, and its refuse button closes the splash.
        if (PermissionChecker.isPermanentlyDenied(this, perms)) {
            StringBuffer title = new StringBuffer();
            title.append("请允许获取").append(getPermissionName(perms.get(0)));

            StringBuffer value = new StringBuffer();
            value.append("由于无法获取").append(getPermissionName(perms.get(0))).append("的权限").append(",").append("不能正常运行,请开启权限后再使用!\n\n").append("设置路径:系统设置->示例应用->权限");
            permissionDialog = new PermissionDialog.Builder(WelcomActivity.this, value.toString())
                    .setTitle(title.toString())
                    .setPositiveButton("去设置")
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .setRequestCode(REQUEST_SETTINGS)
                    .build();
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        } else {
            // A plain denial returns to the rationale dialog with a freshly computed denied list.
            checkPermissions();
        }
    }

    /**
     * Gives labels to the three permissions the dialogs can name; any other permission gets an
     * empty name.
     */
    private String getPermissionName(String key) {
        String name = "";
        if (TextUtils.equals(key, Manifest.permission.READ_PHONE_STATE)) {
            name = "设备信息";
        } else if (TextUtils.equals(key, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            name = "存储空间";
        } else if (TextUtils.equals(key, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            name = "位置信息";
        }
        return name;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionChecker, with this activity as its callback.
        PermissionChecker.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
    }
}

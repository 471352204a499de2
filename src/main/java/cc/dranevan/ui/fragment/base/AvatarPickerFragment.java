/*
 * Each picker step goes through the static AvatarPicker helpers, with this fragment passed as the
 * host and, for results, as the callback that receives the paths. Nothing here overrides
 * onActivityResult, so a subclass must pass the host's activity results to handlePickerResult
 * itself.
 */
package cc.dranevan.ui.fragment.base;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;

/**
 * A screen that lets the user pick a picture: pickImage asks for the storage permission and
 * opens the gallery; the host passes results to handlePickerResult, which hands the chosen
 * file's path to onImagesSelected.
 */
public abstract class AvatarPickerFragment extends BaseActivityFragment implements AvatarPicker.Callback {

    protected void pickImage() {
        // Only asks for the permission. Opening the gallery is left to AvatarPicker once the grant
        // comes back through onRequestPermissionsResult.
        AvatarPicker.requestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result reaches AvatarPicker, not only the one started by pickImage. No
        // request code is filtered here.
        AvatarPicker.onPermissionResult(this, requestCode, grantResults);
    }

    protected void handlePickerResult(int requestCode, int resultCode, Intent data) {
        // This fragment is passed twice: once as the host that started the request and once as the
        // Callback that receives onImagesSelected.
        AvatarPicker.handleResult(this, requestCode, resultCode, data, this);
    }

    @Override
    public abstract void onImagesSelected(ArrayList<String> paths);
}

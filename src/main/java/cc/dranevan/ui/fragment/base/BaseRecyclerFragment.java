/*
 * Gives the list base class the same three picker hooks as AvatarPickerFragment, with this
 * fragment acting as both host and callback for AvatarPicker. A subclass implements loadData and
 * onImagesSelected, and calls handlePickerResult from its activity-result path.
 */
package cc.dranevan.ui.fragment.base;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * A list screen (see BaseRefreshListFragment) that can also pick a picture, like
 * AvatarPickerFragment.
 */
public abstract class BaseRecyclerFragment extends BaseRefreshListFragment implements AvatarPicker.Callback {

    protected void pickImage() {
        AvatarPicker.requestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Super runs first, so the base class still handles the permission result before
        // AvatarPicker sees the request code and grants.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AvatarPicker.onPermissionResult(this, requestCode, grantResults);
    }

    protected void handlePickerResult(int requestCode, int resultCode, Intent data) {
        AvatarPicker.handleResult(this, requestCode, resultCode, data, this);
    }

    @Override
    public abstract void onImagesSelected(ArrayList<String> paths);
}

/*
 * Holds static helpers that a fragment calls in order. requestPermission either asks for storage
 * access or opens the picker straight away. The fragment then passes its permission result to
 * onPermissionResult, and its activity result to handleResult. The request codes let each helper
 * ignore results meant for other requests. The chosen picture reaches the Callback as a
 * one-element list holding a file path.
 */
package cc.dranevan.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import cc.dranevan.lpty.R;

/**
 * Picks one picture from the gallery for a fragment: asks for the storage permission first (before
 * Android 13), then opens the picker; the result comes back as a file path.
 */
class AvatarPicker {
    /**
     * Distinct codes keep the permission answer and the picked image apart from other requests the
     * same fragment makes.
     */
    static final int REQUEST_PICK_IMAGE = 0x0A71;
    static final int REQUEST_PERMISSION = 0x0A72;
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    interface Callback {
        void onImagesSelected(ArrayList<String> paths);
    }

    static void requestPermission(Fragment fragment) {
        // From Android 13 the storage permission is no longer granted to apps that target it,
        // and the gallery picker needs none.
        for (String permission : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0] : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // As soon as one permission is missing, all of them are requested and the method
                // returns; the picker then opens from onPermissionResult.
                fragment.requestPermissions(PERMISSIONS, REQUEST_PERMISSION);
                return;
            }
        }
        openPicker(fragment);
    }

    static void onPermissionResult(Fragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // A single denial shows the toast and stops; an empty result, as after a cancelled
        // request, neither warns nor opens the picker.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(fragment.getActivity(), R.string.lp_base_permission_storage, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (grantResults.length > 0) {
            openPicker(fragment);
        }
    }

    private static void openPicker(Fragment fragment) {
        // ACTION_GET_CONTENT with an image type lets the user choose one picture, which comes back
        // as the result intent's data URI.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    static void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data, Callback callback) {
        // A cancel, another request code or a missing URI all return without calling the callback.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = toPath(fragment, data.getData());
        // A null path means the picture could not be read, and the callback is not called.
        if (path != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            callback.onImagesSelected(paths);
        }
    }

    /**
     * A file URI gives its path; a content URI gives the file it names, or else a copy of its
     * bytes in the cache folder.
     */
    private static String toPath(Fragment fragment, Uri uri) {
        // A file URI already names a path, so no lookup or copy is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the content provider for the file path column; the path is used only if it
            // exists and can be read.
            cursor = fragment.getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // not a media store row: read the bytes below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = fragment.getActivity().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The copy is named with the current time, so every pick gets a new file; it always
            // ends in .jpg whatever the picture's real type.
            File file = new File(fragment.getActivity().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while opening or copying gives null, which handleResult treats as no
            // picture picked.
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}

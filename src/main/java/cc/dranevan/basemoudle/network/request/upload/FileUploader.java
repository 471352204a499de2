/*
 * Handles uploads in two steps. prepare decodes a picture at a power-of-two reduced size on a new
 * thread, writes it as a JPEG temp file and reports back on the main thread. The caller then
 * passes that file, with the upload's text fields, to buildPartMap to get the Retrofit part
 * bodies. The only shared state is the main-thread Handler.
 */
package cc.dranevan.basemoudle.network.request.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Picture uploads: prepare makes a smaller JPEG copy of a picture off the main thread, and
 * buildPartMap turns it and some text fields into the parts of a multipart request
 * (Retrofit's @PartMap).
 */
public class FileUploader {
    /**
     * The media type of the prepared picture.
     */
    public static final String JPEG_MEDIA_TYPE = "image/jpeg";
    /**
     * Limit for each side after sampling; because sampling halves in steps, a large picture can
     * end up as small as just over half this.
     */
    private static final int MAX_SIZE = 1080;
    /**
     * Created when the class loads; it posts results onto the main looper so callbacks may touch
     * views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UploadCallback {
        void onSuccess(File file);

        void onError(Throwable e);
    }

    /**
     * Scales the picture down to at most MAX_SIZE pixels a side and writes it as a JPEG to a
     * temporary file; the callback gets the file (or the error) on the main thread.
     */
    public static void prepare(final File source, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = null;
                Throwable error = null;
                // Catches Throwable, so an OutOfMemoryError from decoding also reaches onError
                // instead of ending the thread silently.
                try {
                    result = compress(source);
                } catch (Throwable e) {
                    error = e;
                }
                // The posted Runnable can only capture final locals; exactly one of the two is
                // non-null, since compress either returns a file or throws.
                final File file = result;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            callback.onSuccess(file);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        }, "FileUploader").start();
    }

    private static File compress(File source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels; a file that can't be
        // decoded leaves them non-positive and is rejected.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + source);
        }
        int sample = 1;
        // Doubles the sample until both sides fit. A 4000x3000 picture is still 2000x1500 at
        // sample 2 and becomes 1000x750 at 4, so sample is 4.
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        // The temp file goes to the default temp directory and is never deleted here; the caller
        // owns it.
        File target = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            // Quality 85; the stream is closed in finally even if compressing throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return target;
    }

    /**
     * The file as part fileKey (with its file name), of the given media type, and each
     * names[i] = values[i] as a text part.
     */
    public static Map<String, RequestBody> buildPartMap(File file, String mediaType, String fileKey,
                                                        ArrayList<String> names, ArrayList<String> values) {
        Map<String, RequestBody> parts = new HashMap<>();
        // The key closes the part name's quote and adds a filename, because Retrofit writes a
        // @PartMap key inside name="..." of the Content-Disposition header; the server then sees
        // the file's own name.
        parts.put(fileKey + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
        // Pairs names and values by index and stops at the shorter list; a repeated name
        // overwrites the earlier value.
        for (int i = 0; i < names.size() && i < values.size(); i++) {
            parts.put(names.get(i), RequestBody.create(MediaType.parse("text/plain"), values.get(i)));
        }
        return parts;
    }
}

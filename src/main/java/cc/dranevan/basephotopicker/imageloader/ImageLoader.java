/*
 * Puts a picture into an ImageView through a shared memory cache and a two-thread pool. load tags
 * the view with the cache key and answers from the cache at once when it can. Otherwise it shows
 * the placeholder, then reads, decodes and optionally transforms the picture on a worker thread.
 * The result is cached and posted to the main thread, and it is applied only if the view's tag
 * still holds the same key. read fetches the bytes from HTTP or from a file, and decode
 * downsamples them.
 */
package cc.dranevan.basephotopicker.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cc.dranevan.basephotopicker.imageloader.transform.ImageOptions;
import cc.dranevan.lpty.R;

/**
 * Shows a picture from a URL (http/https) or a file (path or file: URI) in an ImageView. The
 * placeholder shows while it loads (off the main thread), the error picture when the address is
 * empty or the picture cannot be read. A view reused for another address before the first
 * arrives shows only the last one asked for. Loaded pictures are kept in a small memory cache.
 */
public class ImageLoader {
    /**
     * Longest side allowed after downsampling, in pixels.
     */
    private static final int MAX_SIZE = 1024;
    /**
     * Two worker threads are shared by every load; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is 8 MiB counted in bitmap bytes by sizeOf, not in entries; the least recently used
     * pictures are evicted first.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times rows, for example 4000 * 500 = 2,000,000 for a 1000x500
            // ARGB_8888 picture.
            return value.getRowBytes() * value.getHeight();
        }
    };

    public static void load(ImageView view, int placeholder, int error, String url) {
        load(view, placeholder, error, url, null);
    }

    public static void load(final ImageView view, int placeholder, final int error, final String url, final ImageOptions options) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag makes any load still running for this view fail its key check, so
            // it cannot overwrite the error picture.
            view.setTag(R.id.lp_image_loader_url, null);
            setResource(view, error);
            return;
        }
        // The options' key is part of the cache key, so one URL drawn with different corners is
        // cached separately.
        final String key = options == null ? url : url + "#" + options.key();
        // Tagged before the cache lookup, so an earlier pending load for this view sees a
        // different key and discards its result.
        view.setTag(R.id.lp_image_loader_url, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        setResource(view, placeholder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(read(url));
                    if (bitmap != null && options != null) {
                        bitmap = options.transform(bitmap);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    // Cached even if the view has moved on, so a later request for the same key is
                    // served at once.
                    cache.put(key, result);
                }
                // Views are touched only on the main thread, so applying the result is posted
                // there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when the view was reused for another key, or for an
                        // empty address, while this load ran.
                        if (!key.equals(view.getTag(R.id.lp_image_loader_url))) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            setResource(view, error);
                        }
                    }
                });
            }
        });
    }

    private static void setResource(ImageView view, int resId) {
        // A resource id of 0 clears the picture instead of loading a resource.
        if (resId != 0) {
            view.setImageResource(resId);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 20 s between reads; a timeout surfaces as an IOException and
            // ends as the error picture.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            // Only 2xx answers are read: for a 404, 404 / 100 = 4, so the stream is never opened.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
        // The whole stream is kept in memory because decode reads the bytes twice.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // First pass reads only the size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        // Doubles the sample until both sides fit; 3000x2000 gives 1500x1000 at 2, still over
        // 1024, so 750x500 at 4.
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Returns null when the bytes are not a decodable image, which load shows as the error
        // picture.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory as well. getTotalCacheSize sums both trees through the recursive
 * getDirectorySize and turns the byte count into text with formatSize. clearCache walks the same
 * two roots through clearDirectory.
 */
package cc.dranevan.tools.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
//        Cache目录下内部缓存
        long cacheSize = getDirectorySize(context.getCacheDir());
//        SDCard目录下的外部缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The external cache is added only when the mounted check passes, so an unmounted card
            // leaves just the internal total.
            cacheSize += getDirectorySize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes files only: directories are recursed into but never deleted, so the folder tree
     * stays in place. A null directory (an unavailable cache) is left alone.
     */
    private static void clearDirectory(File directory) {
        if (directory == null) {
            return;
        } else if (!directory.isDirectory()) {
            directory.delete();
        } else {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                clearDirectory(new File(directory, children[i]));
            }
        }
    }

    /**
     * 根据byte大小，转成 KB MB 单位
     */
    public static String formatSize(long size) {
        BigDecimal bigDecimal = new BigDecimal(size);
        BigDecimal bigMB = new BigDecimal(1024 * 1024);
        // Rounds up to two decimals. For 1048577 bytes the quotient is 1.0000009, which becomes
        // 1.01, so the result is "1.01MB". Exactly 1048576 bytes gives 1.00, which fails the > 1
        // test and is shown as "1024.0KB".
        float value = bigDecimal.divide(bigMB, 2, BigDecimal.ROUND_UP).floatValue();
        String sizeText = "";
        if (value > 1) {
            sizeText = value + "MB";
        } else {
            BigDecimal bigKB = new BigDecimal(1024);
            float valueKb = bigDecimal.divide(bigKB, 2, BigDecimal.ROUND_UP)
                    .floatValue();
            sizeText = valueKb + "KB";
        }
        return sizeText;
    }

    public static long getDirectorySize(File directory) throws Exception {
        long dirSize = 0;
        if (directory != null) {
            try {
                File[] files = directory.listFiles();
                // If a folder cannot be listed, the failure is thrown inside the try, printed and
                // swallowed. The result is then the bytes counted up to that point rather than an
                // error.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        dirSize += getDirectorySize(files[i]);
                    } else {
                        dirSize += files[i].length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dirSize;
    }
}

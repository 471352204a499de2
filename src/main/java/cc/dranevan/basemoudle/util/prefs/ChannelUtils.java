/*
 * Resolves a channel string in three tiers. It checks a static in-memory cache, then a value saved
 * in the default SharedPreferences, and finally the name of an entry under META-INF in the
 * installed APK. The saved value is used only when its stored version code equals the current one,
 * so an app update forces a fresh read from the APK. A channel found in the APK is saved together
 * with the version code. Empty results are never cached, so with no channel every call rescans the
 * APK and returns the caller's default.
 */
package cc.dranevan.basemoudle.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    /**
     * This cache is shared by the whole process; once it is non-empty it is returned without
     * touching the preferences or the APK.
     */
    private static String cachedChannel;

    private static final String channelKey = "cztchannel";

    private static final String channelVersionKey = "cztchannel_version";

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        // 判断本地缓存渠道号中是否含有渠道号
        cachedChannel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        // 读取渠道号
        cachedChannel = readChannelFromApk(context, channelKey);
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }

        // 如果都没有，返回传入的defaultChannel
        return defaultChannel;
    }

    /**
     * Takes the first zip entry whose name starts with META-INF/ plus the key. For example, an
     * entry named META-INF/cztchannel_abc_1 yields abc_1. It returns an empty string on
     * IOException, when no entry matches, or when the name has no underscore.
     */
    private static String readChannelFromApk(Context context, String key) {
        String channel = "";
        String apkPath = context.getApplicationInfo().sourceDir;

        String prefix = "META-INF/" + key;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();

                if (entryName.startsWith(prefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = channel.split("_");
        if (split == null || split.length < 2) {
            return "";
        }
        // Skips the first underscore-separated segment and its underscore, so any later
        // underscores stay in the result.
        return channel.substring(split[0].length() + 1);
    }

    /**
     * 保存渠道号
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(channelKey, channel);
        editor.putInt(channelVersionKey, getVersionCode(context));
        // commit writes synchronously, so the channel and version pair is stored before
        // getChannelOrDefault returns.
        editor.commit();
    }

    /**
     * 加载渠道号
     */
    private static String loadSavedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int curVersion = getVersionCode(context);
        // Each of these checks returns empty, which makes the caller fall through to the APK. This
        // happens when the current version is unknown, when nothing was saved, or when the saved
        // version differs.
        if (curVersion == -1) {
            return "";
        }

        int oldVersion = sp.getInt(channelVersionKey, -1);
        if (oldVersion == -1) {
            return "";
        }

        if (curVersion != oldVersion) {
            return "";
        }

        return sp.getString(channelKey, "");
    }

    /**
     * 得到程序版本号
     */
    private static int getVersionCode(Context context) {
        // A value of -1 marks failure, and loadSavedChannel checks for it.
        int versionCode = -1;
        try {
            versionCode =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}

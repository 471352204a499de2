/*
 * Gathers app and device descriptors for building request parameters and keeps them in one lazily
 * created instance. The private constructor reads version, package, channel and a hardware-derived
 * identity once from the BaseApplication context, so BaseApplication must already exist. The
 * persistent identity lives in UserPrefs: getIdentity rereads it on every call and creates and
 * stores a hash-based UUID only when it is empty. Screen size and location are set from outside
 * and read back as strings.
 */
package cc.dranevan.basemoudle.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.util.prefs.ChannelUtils;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {
    public long       latitude;
    public long       longitude;
    public   boolean located;
    private  String appVersion;
    private  String appPackage;
    private  String channel;
    private  String apiVersion;
    private  String deviceIdentity;
    private  String pushToken;
    private String identity;
    private  long width;
    private  long height;

    private static final String DEVICE_TYPE = "2";
    private static DeviceInfo instance;


    private DeviceInfo() {
        appVersion = getVersionName(BaseApplication.getInstance());
        appPackage = getPackageName(BaseApplication.getInstance());
        apiVersion = "1.0";
        channel = resolveChannel();
        deviceIdentity = resolveDeviceIdentity(BaseApplication.getInstance());
    }

    /**
     * Created on the first call and reused afterwards, so the constructor's values are read once;
     * the channel can only change later through setChannel.
     */
    public static DeviceInfo getInstance() {
        if (null == instance) {
            instance = new DeviceInfo();
        }
        return instance;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getDeviceType() {
        return DEVICE_TYPE;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * Returns the identity computed at construction, which may be null; it is not the UUID that
     * getIdentity returns.
     */
    public String getDeviceIdentityFallback() {
        return deviceIdentity;
    }

    public String getIdentity() {
        // UserPrefs is reread on every call, so a device token stored there by other code, such as
        // SessionStore.setDeviceToken, takes effect at once.
        this.identity = UserPrefs.getInstance().getDeviceToken();
        if (TextUtils.isEmpty(identity)) {
            // Reached only when nothing is stored; the new UUID is persisted so later calls return
            // the same value.
            this.identity = generateUuid();
            UserPrefs.getInstance().setDeviceToken(identity);
        }
        return identity;
    }

    public String getPushToken() {
        // The field is refreshed from UserPrefs only while it is empty; once a non-empty token is
        // cached, later preference changes are not seen here.
        if (TextUtils.isEmpty(pushToken)) {
            this.pushToken = UserPrefs.getInstance().getPushToken();
        }
        return pushToken;
    }

    public String getWidth() {
        return String.valueOf(width);
    }

    public String getHeight() {
        return String.valueOf(height);
    }

    public String getLatitude() {
        return String.valueOf(latitude);
    }

    public String getLongitude() {
        return String.valueOf(longitude);
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocation(long latitude, long longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * Reads the versionCode of the running package, returning 10000 if the package manager cannot
     * find it.
     */
    public static int getVersionCode() {
        try {
            Context context = BaseApplication.getInstance();
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 10000;
        }
    }


    /**
     * Tries the IMEI, then the first non-loopback IP address, then the Android ID; the result is
     * null only when all three are null.
     */
    private static String resolveDeviceIdentity(Context context) {
        String identity = getImei(context);
        if (identity == null) {
            identity = getLocalIpAddress();
        }
        if (identity == null) {
            identity = getAndroidId(context);
        }
        return identity;
    }

    /**
     * Walks interfaces and their addresses in platform order and returns the first non-loopback
     * address as text, so link-local and IPv6 addresses also qualify; a null enumeration or any
     * exception gives null.
     */
    private static String getLocalIpAddress() {

        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration == null) {
                return null;
            }
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                if (networkInterface == null) {
                    continue;
                }

                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                if (addresses == null) {
                    continue;
                }
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();

                    if (!inetAddress.isLoopbackAddress() ) {
                        return inetAddress.getHostAddress();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private static String getPackageName(Context context) {
        String packageName = "";
        try {
            String contextName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(contextName, PackageManager.GET_CONFIGURATIONS);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageName;
    }

    /**
     * getDeviceId may throw, for example a SecurityException without the phone-state permission;
     * the exception is swallowed and null lets resolveDeviceIdentity try the next source.
     */
    private static String getImei(Context context) {
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (Exception ex) {
        }
        return imei;
    }

    /**
     * Builds a deterministic UUID from three device values, each replaced by an empty string when
     * unavailable, so the same inputs always yield the same string.
     */
    private static String generateUuid() {
        Context context = BaseApplication.getInstance();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (Exception ex) {
        }
        if (imei == null) {
            imei = "";
        }

        String simNumber = null;
        try {
            simNumber = tm.getSimSerialNumber();
        } catch (Exception ex) {
        }
        if (simNumber == null) {
            simNumber = "";
        }

        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }
        if (androidId == null) {
            androidId = "";
        }

        // The high half is the Android ID hash sign-extended to 64 bits; the low half packs the
        // IMEI hash into its top 32 bits and the SIM serial hash into its bottom 32. The mask
        // matters: a SIM hash of -1 would otherwise widen to 0xFFFFFFFFFFFFFFFF and wipe out the
        // IMEI bits in the OR, while with 0xffffffffL it stays 0x00000000FFFFFFFF.
        UUID uuid = new UUID(
                androidId.hashCode(),
                ((long) imei.hashCode() << 32) | (simNumber.hashCode() & 0xffffffffL)
        );

        return uuid.toString();
    }

    /**
     * Can return null, which then becomes the final result of resolveDeviceIdentity.
     */
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getVersionName(Context context) {
        String version = "1.0.0";
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    private static String resolveChannel() {

        return ChannelUtils.getChannel(BaseApplication.getInstance());
    }
}

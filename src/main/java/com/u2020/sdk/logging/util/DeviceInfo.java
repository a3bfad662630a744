/*
 * Gathers device, app, network and permission facts for the log SDK straight from the Android
 * framework, Build constants and /proc or /sys files. Most lookups that fail give a default (0,
 * null, "", "NONE", Build.HARDWARE or the stored id) instead of throwing. getDeviceId feeds
 * getDeviceHash and getDeviceFingerprint, and getAppVersion feeds getAppHash, so those values
 * change when their inputs do. readLine serves the text files, hex serves both digests, and
 * packageInfo and activeNetwork wrap the framework lookups.
 */
package com.u2020.sdk.logging.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.u2020.sdk.logging.core.Storage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备、应用与权限信息。
 */
public final class DeviceInfo {
    //激活前需要的运行时权限
    public static final String REQUIRED_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    /**
     * The single runtime permission as an array, so hasPermissions and declares can take it the
     * same way as the manifest list.
     */
    public static final String[] REQUIRED_PERMISSIONS = {REQUIRED_PERMISSION};
    //上报需要在清单中声明的权限
    private static final String[] MANIFEST_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    private DeviceInfo() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Passes if either the current IPC caller or this app itself holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array gives true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清单是否声明了上报必需的 INTERNET 与 ACCESS_NETWORK_STATE。
     */
    public static boolean checkRequiredPermissions(Context context) {
        return declares(context, MANIFEST_PERMISSIONS);
    }

    /**
     * 清单是否还声明了激活所需的权限。
     */
    public static boolean isManifestComplete(Context context) {
        // Short-circuits: the runtime permission is checked only after both manifest permissions
        // are found.
        return declares(context, MANIFEST_PERMISSIONS) && declares(context, REQUIRED_PERMISSIONS);
    }

    private static boolean declares(Context context, String[] permissions) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for nothing; containsAll needs
            // every wanted name, ignoring order and duplicates.
            return requested != null && Arrays.asList(requested).containsAll(Arrays.asList(permissions));
        } catch (Exception e) {
            // A failed package lookup counts as not declared.
            Logger.error("declares", e);
            return false;
        }
    }

    /**
     * 有电话权限且低于 Android 10 时取 IMEI，否则 ANDROID_ID，都没有时用本地生成的 id。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // The telephony id is only tried below API 29 and with READ_PHONE_STATE granted.
            if (Build.VERSION.SDK_INT < 29 && hasPermission(context, REQUIRED_PERMISSION)) {
                id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
            // A null or empty telephony id falls through to ANDROID_ID.
            if (TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            // Any exception, a SecurityException included, keeps id as it was and leads to the
            // fallback below.
            Logger.debug("getDeviceId", e);
        }
        // The last resort is the id kept by Storage.getStoredId.
        return TextUtils.isEmpty(id) ? Storage.getStoredId(context) : id;
    }

    public static String getDeviceHash(String deviceId) {
        // MD5 of the id as lowercase hex, so the same id gives the same hash.
        return digest(deviceId);
    }

    public static String getDeviceFingerprint(Context context) {
        // Joined with no separator: Build.FINGERPRINT directly followed by the id.
        return Build.FINGERPRINT + getDeviceId(context);
    }

    @SuppressLint("HardwareIds")
    public static String getHardwareId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Unlike getDeviceId, this skips the telephony id and the stored id and falls back to the
        // board's hardware name.
        return TextUtils.isEmpty(id) ? Build.HARDWARE : id;
    }

    public static String getDeviceCode() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppHash(Context context) {
        // Package name joined with versionCode, e.g. "com.example" and 12 hash "com.example12", so
        // a new version code changes the hash.
        return digest(context.getPackageName() + getAppVersion(context));
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Current display metrics, e.g. "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * @return 总内存字节数（/proc/meminfo），读不到时为 0
     */
    public static long getTotalMemory() {
        String line = readLine("/proc/meminfo", "MemTotal");
        try {
            // /proc/meminfo is in kB: "MemTotal: 3809456 kB" keeps the digits 3809456, times 1024
            // gives 3900882944 bytes; a null line throws and gives 0.
            return Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getRemainMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem in bytes, as the system reports it at this moment.
        return info.availMem;
    }

    public static String getCpuName() {
        // Tries a Hardware line first and reads the file again for model name only when none is
        // found.
        String line = readLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = readLine("/proc/cpuinfo", "model name");
        }
        // Keeps the text after the first colon, e.g. "Hardware\t: foo" gives "foo".
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return cpu0 最高频率（kHz），读不到时为 0
     */
    public static long getCpuMaxFrequency() {
        // The empty prefix matches the first line, so the one-line file is read whole; a null line
        // throws and gives 0.
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
        try {
            return Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getDiskSize() {
        // Total bytes of the filesystem holding the data directory; exceptions are not caught
        // here.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getRemainDiskSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The legacy type name such as "WIFI" or "MOBILE", or "NONE" when there is no network or
        // it is not connected.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; an exception without it ends up
            // here and counts as no network.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.debug("activeNetwork", e);
            return null;
        }
    }

    //版本名
    public static String getDisplayName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName can be null itself, so callers may get null as well as "".
        return info == null ? "" : info.versionName;
    }

    //版本号
    public static int getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // The int versionCode field; 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which String.valueOf turns into text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return 公共参数与 json 合并后的新对象，同名时 json 的值优先
     */
    public static JSONObject mergeParams(Map<String, Object> params, JSONObject json) throws JSONException {
        JSONObject merged;
        // Locks params only while copying, so code that writes the map under the same lock cannot
        // change it mid-copy; the merge below runs without the lock.
        synchronized (params) {
            merged = new JSONObject(params);
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // put overwrites, so params {a:1,b:2} with json {b:3} give {a:1,b:3}.
            merged.put(key, json.get(key));
        }
        return merged;
    }

    // MD5 十六进制
    public static String digest(String text) {
        return hex("MD5", text);
    }

    // SHA-1 十六进制
    public static String hash(String text) {
        return hex("SHA-1", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            // String.valueOf turns a null text into "null" before hashing, so null input still
            // gets a digest.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masks to 0-255 and pads to two digits, e.g. byte -1 gives "ff" and 10 gives
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error("hex " + algorithm, e);
            // An unknown algorithm or other failure gives "" instead of throwing.
            return "";
        }
    }

    // 首个以 prefix 开头的行，读不到时为 null
    private static String readLine(String path, String prefix) {
        // try-with-resources closes the reader on every path, the early return included.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception ignored) {
        }
        // Missing files and read errors are swallowed, so callers see the same null as when no
        // line matched.
        return null;
    }
}

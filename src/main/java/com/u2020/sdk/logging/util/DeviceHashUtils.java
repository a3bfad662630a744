/*
 * Reads the app's COMBER_* settings from manifest meta-data and keeps a device hash in the private
 * "comber_device" preferences. The numeric getters all go through getMetaString and then
 * getMetaLong, so a missing or non-numeric entry reads as 0.
 */
package com.u2020.sdk.logging.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 清单 meta-data 中的 COMBER_* 配置，与本地保存的 device hash。
 */
public final class DeviceHashUtils {
    private static final String PREFS = "comber_device";
    private static final String DEVICE_HASH = "device_hash";

    private DeviceHashUtils() {
    }

    public static int getAppId(Context context) {
        // The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE wraps.
        return (int) getMetaLong(context, "COMBER_APP_ID");
    }

    public static long getAgent(Context context) {
        return getMetaLong(context, "COMBER_AGENT");
    }

    public static long getSite(Context context) {
        return getMetaLong(context, "COMBER_SITE");
    }

    /**
     * @return meta-data 的文本，缺失时为 null
     */
    public static String getMetaString(Context context, String name) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // meta.get rather than getString, so a value the manifest stores as a number also
            // becomes text through String.valueOf.
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Logger.debug("getMetaString " + name, e);
            return null;
        }
    }

    // 缺失或不是数字时为 0
    private static long getMetaLong(Context context, String name) {
        try {
            // A null from getMetaString throws NullPointerException here and is caught just like a
            // NumberFormatException, giving 0.
            return Long.parseLong(getMetaString(context, name).trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void saveDeviceHash(Context context, String hash) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(DEVICE_HASH, hash).apply();
    }

    public static String getDeviceHash(Context context) {
        // Gives an empty string, not null, until saveDeviceHash has stored a value.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(DEVICE_HASH, "");
    }
}

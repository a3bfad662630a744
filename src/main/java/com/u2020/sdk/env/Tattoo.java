/*
 * Reads device facts through independent static helpers: the OAID from MdidSdkHelper, a root
 * guess, the ROM display string and the hardware serial. No state is shared between them.
 */
package com.u2020.sdk.env;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.u2020.sdk.logging.callback.OaidObserverAdapter;
import com.u2020.sdk.logging.core.CommonParamProvider.LogKeys;
import com.u2020.sdk.logging.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备环境：OAID、root 检测、ROM 信息与序列号。
 */
public final class Tattoo {
    /**
     * Common locations of an su binary; finding any one of them counts as root.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    private Tattoo() {
    }

    /**
     * 设备支持时把 OAID 交给 adapter；不支持时只记日志。
     */
    public static void requestOaid(Context context, OaidObserverAdapter adapter) {
        IdSupplier supplier = MdidSdkHelper.getIdSupplier(context);
        // A null supplier and an unsupported device both end in a log line and the adapter is
        // never called, so callers must not wait on it.
        if (supplier != null && supplier.isSupported()) {
            adapter.onOaid(supplier.getOAID());
        } else {
            Logger.info("OAID is not supported");
        }
    }

    public static boolean isRoot() {
        // A build signed with test keys counts as rooted even when no su file exists.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 填入 ROM 版本（CommonParamProvider 以 EMPTY_KEY_TWO 读取），返回同一个对象。
     */
    public static JSONObject fillEnvInfo(JSONObject info) {
        try {
            info.put(LogKeys.EMPTY_KEY_TWO, Build.DISPLAY);
        } catch (JSONException e) {
            Logger.debug("fillEnvInfo", e);
        }
        return info;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBuildSerial(Context context) {
        try {
            // API 26 and later need Build.getSerial(), which can throw without phone-state
            // permission. Any exception yields Build.UNKNOWN.
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }
}

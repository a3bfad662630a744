// Stand-in for the Baidu action-reporting service (not rebuilt): logs what it is given.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Every method only logs its arguments, while the real Baidu SDK reports them to its service;
 * nothing is sent or kept.
 */
public class BaiduAction {
    private static final String TAG = "BaiduAction";

    public static void setPrintLog(boolean printLog) {
        Log.i(TAG, "setPrintLog(" + printLog + ")");
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        Log.i(TAG, "init(" + userActionSetId + ", " + appSecretKey + ")");
    }

    public static void setActivateInterval(Context context, int days) {
        Log.i(TAG, "setActivateInterval(" + days + ")");
    }

    public static void setPrivacyStatus(int status) {
        Log.i(TAG, "setPrivacyStatus(" + status + ")");
    }

    public static void logAction(String type) {
        Log.i(TAG, "logAction(" + type + ")");
    }

    public static void logAction(String type, JSONObject data) {
        Log.i(TAG, "logAction(" + type + ", " + data + ")");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", "
                + Arrays.toString(grantResults) + ")");
    }

    public static void setOaid(String oaid) {
        Log.i(TAG, "setOaid(" + oaid + ")");
    }
}

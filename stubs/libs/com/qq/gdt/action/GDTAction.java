// Stand-in for the GDT action-reporting service (not rebuilt): logs what it is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.i(TAG, "init(" + userActionSetId + ", " + appSecretKey + ")");
    }

    public static void logAction(String type) {
        Log.i(TAG, "logAction(" + type + ")");
    }
}

// Stand-in for the Bytedance event-reporting service (not rebuilt): logs what it is given.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean success) {
        Log.i(TAG, "onEventRegister(" + method + ", " + success + ")");
    }
}

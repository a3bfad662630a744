// Stand-in for the Kwai monitoring service (not rebuilt): logs what it is given.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Only logs; the real agent reports these events to Kwai's service.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init(" + config + ")");
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive()");
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister()");
    }

    public static void onPay(double money) {
        Log.i(TAG, "onPay(" + money + ")");
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume(" + name(activity) + ")");
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause(" + name(activity) + ")");
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }
}

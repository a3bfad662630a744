// Stand-in for the GDT action-reporting service (not rebuilt): logs what it is given.
package com.qq.gdt.action;

import android.util.Log;

/**
 * Each method here only writes its arguments to the log, unlike the GDT SDK, which reports these
 * events to its servers.
 */
public class ActionUtils {
    private static final String TAG = "ActionUtils";

    public static void onRegister(String method, boolean success) {
        Log.i(TAG, "onRegister(" + method + ", " + success + ")");
    }

    public static void onLogin(String method, boolean success) {
        Log.i(TAG, "onLogin(" + method + ", " + success + ")");
    }

    public static void onCheckout(String orderId, String product, String currency, int value, boolean inAppPurchase,
                                  String payType, String description, boolean result) {
        Log.i(TAG, "onCheckout(" + orderId + ", " + product + ", " + currency + ", " + value + ", " + inAppPurchase
                + ", " + payType + ", " + description + ", " + result + ")");
    }

    public static void onPurchase(String orderId, String product, String currency, int value, String payType,
                                  String description, int amount, boolean result) {
        Log.i(TAG, "onPurchase(" + orderId + ", " + product + ", " + currency + ", " + value + ", " + payType
                + ", " + description + ", " + amount + ", " + result + ")");
    }
}

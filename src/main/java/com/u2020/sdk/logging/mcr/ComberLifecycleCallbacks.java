/*
 * Receiver for lifecycle events: init with a context, permission results, and start, register,
 * login, game action, checkout and purchase, each with JSON params.
 */
package com.u2020.sdk.logging.mcr;

import android.content.Context;

import org.json.JSONObject;

/**
 * SdkCore 分发的生命周期事件。
 */
public interface ComberLifecycleCallbacks {
    /**
     * @return true 时 SdkCore 才分发事件
     */
    boolean onSelf();

    void onInit(Context context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart(JSONObject params);

    void onRegister(JSONObject params);

    void onLogin(JSONObject params);

    void onGameAction(JSONObject params);

    void onCheckout(JSONObject params);

    void onPurchase(JSONObject params);
}

/*
 * Base for lifecycle proxies. Every callback is passed to one optional delegate and dropped when
 * none is set. Subclasses decide how the delegate is stored through setComberLifecycleCallbacks.
 */
package com.u2020.sdk.logging.mcr;

import android.content.Context;

import org.json.JSONObject;

/**
 * 把每个事件转给 comberLifecycleCallbacks（已设置时）。
 */
public abstract class ProxyBase implements ComberLifecycleCallbacks {
    /**
     * volatile so a delegate set on one thread is seen by callbacks running on another; null means
     * events are dropped.
     */
    protected volatile ComberLifecycleCallbacks comberLifecycleCallbacks;

    public abstract void setComberLifecycleCallbacks(ComberLifecycleCallbacks comberLifecycleCallbacks);

    @Override
    public boolean onSelf() {
        // True exactly when a delegate is set.
        return comberLifecycleCallbacks != null;
    }

    @Override
    public void onInit(Context context) {
        // Every forwarding method follows this pattern: a null delegate turns the call into a
        // no-op, not an error.
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onInit(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onStart(params);
        }
    }

    @Override
    public void onRegister(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onRegister(params);
        }
    }

    @Override
    public void onLogin(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onLogin(params);
        }
    }

    @Override
    public void onGameAction(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onGameAction(params);
        }
    }

    @Override
    public void onCheckout(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onCheckout(params);
        }
    }

    @Override
    public void onPurchase(JSONObject params) {
        if (comberLifecycleCallbacks != null) {
            comberLifecycleCallbacks.onPurchase(params);
        }
    }
}

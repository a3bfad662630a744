/*
 * Counts started activities to detect when the app enters and leaves the foreground. Going from 0
 * to 1 marks the SDK online and sends onStart; going from 1 to 0 marks it offline.
 */
package com.u2020.sdk.logging.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一个 Activity 启动时开始心跳并上报 onStart，最后一个停止时停止心跳。
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities. For example: A starts gives 1, B starts gives 2, A stops
     * gives 1, and B stops gives 0, which goes offline.
     */
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the first start of a foreground run sends
        // onStart.
        if (startedCount++ == 0) {
            SdkCore.onLine(true);
            JSONObject params = new JSONObject();
            try {
                params.put(CommonParamProvider.LogKeys.ACTION_ID_KEY, 2);
                params.put(CommonParamProvider.LogKeys.ACTION_TIME_KEY, CommonParamProvider.SdkConstants.currentTimeSeconds());
            } catch (JSONException ignored) {
            }
            SdkCore.onLifecycle("onStart", params);
            SdkCore.onAction("onStart", params);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps a stop with no counted start from taking the count below zero.
        if (startedCount > 0 && --startedCount == 0) {
            SdkCore.onLine(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("onActivityCreated " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

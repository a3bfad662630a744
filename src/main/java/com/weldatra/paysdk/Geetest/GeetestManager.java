/*
 * One shared instance starts each check with the application context and reports to the caller
 * only through GeetestResult.
 */
package com.weldatra.paysdk.Geetest;

import com.geetest.captcha.GeetestCaptcha;
import com.weldatra.open.MCApplication;
import com.weldatra.paysdk.utils.MCLog;

/**
 * Runs the captcha check; GeetestResult.success is called only when it passes.
 */
public class GeetestManager {

    private static final String TAG = "GeetestManager";
    private static final GeetestManager instance = new GeetestManager();

    public interface GeetestResult {
        void success();
    }

    public static GeetestManager getInstance() {
        return instance;
    }

    public void startCheck(final GeetestResult result) {
        // A new GeetestCaptcha on every call, so separate checks share no captcha object.
        new GeetestCaptcha(MCApplication.getContext()).verify(new GeetestCaptcha.Callback() {
            @Override
            public void onSuccess() {
                result.success();
            }

            @Override
            public void onFailure(String error) {
                // The caller is not told about a failure, so code waiting on the result must not
                // rely on a callback arriving.
                MCLog.w(TAG, "captcha failed: " + error);
            }
        });
    }
}

// Stand-in for the Geetest captcha service (not rebuilt): logs the check and reports it passed, on the main thread.
package com.geetest.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GeetestCaptcha {
    private static final String TAG = "GeetestCaptcha";

    public interface Callback {
        void onSuccess();

        void onFailure(String error);
    }

    public GeetestCaptcha(Context context) {
    }

    public void verify(final Callback callback) {
        Log.i(TAG, "verify() -> success");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}

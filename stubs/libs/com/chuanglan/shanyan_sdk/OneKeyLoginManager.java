// Stand-in for the one-key login service (not rebuilt): logs what it is given and answers from the device's SIM
// state and phone number (token "SY" + the number's 11 digits, what the platform stand-in server accepts).
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final String TAG = "OneKeyLoginManager";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private ShanYanUIConfig uiConfig;
    private boolean loadingVisible;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        Log.i(TAG, "init(appId=" + appId + ")");
        this.context = context.getApplicationContext();
        final boolean ok = appId != null && !appId.isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(ok ? 1022 : 1023, ok ? "init ok" : "appId is empty");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        TelephonyManager tm = telephony();
        // Only the SIM state decides the answer here, while the real pre-fetch asks the mobile
        // operator over the network.
        final boolean ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        Log.i(TAG, "getPhoneInfo() -> SIM " + (ready ? "ready" : "not ready"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(ready ? 1022 : 1023, ready ? "pre-fetch ok" : "SIM not ready");
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        this.uiConfig = portraitConfig;
        Log.i(TAG, "setAuthThemeConfig(" + portraitConfig + ", " + landscapeConfig + ")");
    }

    public void setLoadingVisibility(boolean visible) {
        this.loadingVisible = visible;
        Log.i(TAG, "setLoadingVisibility(" + visible + ")");
    }

    /**
     * Shows no auth page and asks no carrier. It answers at once from the device's phone number,
     * with a token of SY plus the last 11 digits, while the real SDK shows its page and gets the
     * token from the mobile operator.
     */
    public void openLoginAuth(boolean finishOnAuth, final OpenLoginAuthListener openListener,
                              final OneKeyLoginListener loginListener) {
        final String digits = phoneDigits();
        Log.i(TAG, "openLoginAuth(" + finishOnAuth + ") with page " + uiConfig + ", loading " + loadingVisible
                + ", phone " + (digits == null ? "none" : digits));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (digits == null) {
                    openListener.getOpenLoginAuthStatus(1023, "no SIM card or no phone number");
                    return;
                }
                openListener.getOpenLoginAuthStatus(1000, "auth page opened");
                loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"SY" + digits + "\"}");
            }
        });
    }

    private TelephonyManager telephony() {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The last 11 digits of the device's phone number, or null when it has none. */
    @SuppressWarnings("MissingPermission")
    private String phoneDigits() {
        TelephonyManager tm = telephony();
        String number;
        try {
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() < 11 ? null : digits.substring(digits.length() - 11);
    }
}

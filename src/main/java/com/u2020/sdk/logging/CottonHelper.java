/*
 * Turns a platform login into an SDK event. It stores the user identity, builds params stamped
 * with the current time in seconds, and passes them to the lifecycle callbacks and then to the
 * action reporter.
 */
package com.u2020.sdk.logging;

import com.u2020.sdk.logging.core.CommonParamProvider.LogKeys;
import com.u2020.sdk.logging.core.CommonParamProvider.SdkConstants;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台 SDK 调用的上报入口。
 */
public final class CottonHelper {

    private CottonHelper() {
    }

    /**
     * 登录事件：保存用户标识，上报 onLogin 并分发给生命周期代理。
     */
    public static void onLogin(String uid, String userName) {
        SdkCore.setUserIdentity(uid, userName);
        JSONObject params = new JSONObject();
        try {
            // One reading feeds both time keys, so the action time and the login time are always
            // equal.
            long now = SdkConstants.currentTimeSeconds();
            params.put(LogKeys.ACTION_TIME_KEY, now);
            params.put(LogKeys.LOGIN_TIME_KEY, now);
            // putOpt leaves the key out when the value is null.
            params.putOpt(LogKeys.UID_KEY, uid);
            params.putOpt(LogKeys.USER_NAME_KEY, userName);
        } catch (JSONException e) {
            Logger.error("onLogin", e);
        }
        // onLifecycle 先拿到副本，onAction 随后会改动 params
        SdkCore.onLifecycle("onLogin", params);
        SdkCore.onAction("onLogin", params);
    }
}

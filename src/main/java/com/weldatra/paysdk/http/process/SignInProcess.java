/*
 * Performs the daily sign-in for the current user in this game. `post` rejects a null Handler,
 * then builds a body of user_id from PersonalCenterModel and game_id from SdkDomain through
 * RequestParamUtil. SignInRequest posts the body to MCHConstant's `getUserSign` endpoint. Failures
 * before sending are logged, and the method returns with no message to the handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.SignInRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 签到处理
 */
public class SignInProcess {
    private static final String TAG = "SignInProcess";

    public void post(Handler handler) {
        // Returning here keeps a null handler from ever reaching SignInRequest.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_id", SdkDomain.getInstance().getGameId());
        String param = RequestParamUtil.getRequestParamString(map);
        // TextUtils.isEmpty covers both null and "", so either result from RequestParamUtil aborts
        // the sign-in.
        if (TextUtils.isEmpty(param)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }
        RequestParams postSign = new RequestParams();
        MCLog.w(TAG, "fun#post postSign:" + map.toString());
        try {
            postSign.setBodyEntity(new StringEntity(param));
        } catch (UnsupportedEncodingException e) {
            // The null assignment is what routes an encoding failure to the else branch, skipping
            // the network call.
            postSign = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (postSign != null) {
            SignInRequest request = new SignInRequest(handler);
            // Same body as the sign-in details query; only the endpoint differs, so the server
            // tells the two apart by URL.
            request.post(MCHConstant.getInstance().getUserSign(), postSign);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

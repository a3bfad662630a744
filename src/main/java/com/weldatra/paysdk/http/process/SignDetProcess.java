/*
 * Fetches the current user's sign-in details for this game. `post` checks the Handler and builds
 * the body from user_id and game_id, taken from PersonalCenterModel and SdkDomain, with
 * RequestParamUtil. It posts the body through a new SignDetRequest to the endpoint from
 * MCHConstant's `getSignDet`. Every early exit only writes an error log.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.SignDetRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 签到信息请求
 */
public class SignDetProcess {
    private static final String TAG = "SignDetProcess";

    public void post(Handler handler) {
        // The handler is checked first, so a null one costs no singleton reads or body building.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_id", SdkDomain.getInstance().getGameId());
        String param = RequestParamUtil.getRequestParamString(map);
        // If RequestParamUtil returns null or "", the request is dropped and only a log line marks
        // it.
        if (TextUtils.isEmpty(param)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }
        RequestParams postSign = new RequestParams();
        // The whole parameter map, user id included, goes to the warning log before sending.
        MCLog.w(TAG, "fun#post postSign:" + map.toString());
        try {
            postSign.setBodyEntity(new StringEntity(param));
        } catch (UnsupportedEncodingException e) {
            // A failed StringEntity leaves postSign null, which the check below turns into a log
            // line instead of a post.
            postSign = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (postSign != null) {
            SignDetRequest request = new SignDetRequest(handler);
            // The endpoint comes from `getSignDet`, distinct from the `getUserSign` endpoint used
            // to perform the sign-in itself.
            request.post(MCHConstant.getInstance().getSignDet(), postSign);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

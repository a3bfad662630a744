/*
 * Sends a withdrawal request for the current user in this game. `post` needs a non-null Handler,
 * reads user_id from PersonalCenterModel and game_id from SdkDomain, and encodes them with
 * RequestParamUtil. It hands the body to a new TiXianRequest aimed at MCHConstant's `getTiXian`
 * endpoint. No amount or account field is added here; the body carries only those two ids.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.TiXianRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 提现处理
 */
public class TiXianProcess {
    private static final String TAG = "TiXianProcess";

    public void post(Handler handler) {
        // A null handler ends the call with a log line; no withdrawal is sent.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_id", SdkDomain.getInstance().getGameId());
        String param = RequestParamUtil.getRequestParamString(map);
        // A null or empty encoded string also aborts, so a withdrawal is never posted with an
        // empty body.
        if (TextUtils.isEmpty(param)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }
        RequestParams postSign = new RequestParams();
        MCLog.w(TAG, "fun#post postSign:" + map.toString());
        try {
            postSign.setBodyEntity(new StringEntity(param));
        } catch (UnsupportedEncodingException e) {
            // Clearing postSign makes the following check log the failure instead of posting.
            postSign = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (postSign != null) {
            TiXianRequest request = new TiXianRequest(handler);
            // The URL is looked up in MCHConstant at send time, so a changed configuration applies
            // to the next call.
            request.post(MCHConstant.getInstance().getTiXian(), postSign);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

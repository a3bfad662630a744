/*
 * Requests one page of exchange records for the current user and game. It turns the parameters
 * into a request string with RequestParamUtil, wraps that string as the request body, and hands it
 * to a JfDHJLRequest that reports back through the given Handler. Call setNum first to choose the
 * page.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.JfDHJLRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 兑换记录
 */
public class DHJLProcess {

    private static final String TAG = "DHJLProcess";

    /**
     * Page number sent as p. It stays null until setNum is called.
     */
    private String num;

    public void setNum(String num) {
        this.num = num;
    }

    public void post(Handler handler) {
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> postSign = new HashMap<>();
        postSign.put("user_id", PersonalCenterModel.getInstance().getUserId()); //用户id
        postSign.put("game_id", SdkDomain.getInstance().getGameId()); // 游戏id
        postSign.put("p", num); //第几页
        postSign.put("type", "3");
        String requestParamString = RequestParamUtil.getRequestParamString(postSign);
        // An empty parameter string stops the request with only a log entry, and nothing is posted
        // to the handler.
        if (TextUtils.isEmpty(requestParamString)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }
        RequestParams params = new RequestParams();
        MCLog.w(TAG, "fun#post postSign:" + postSign.toString());
        try {
            params.setBodyEntity(new StringEntity(requestParamString));
        } catch (UnsupportedEncodingException e) {
            // Setting params to null on an encoding error sends control to the logged else branch,
            // so no request is made without a body.
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (params != null) {
            JfDHJLRequest dhjlRequest = new JfDHJLRequest(handler);
            dhjlRequest.post(MCHConstant.getInstance().getJFDHJL(), params);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

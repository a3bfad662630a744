/*
 * Sends a share request for the current user and game. `post` takes the user id from
 * PersonalCenterModel and the game id from SdkDomain, and RequestParamUtil turns them into the
 * body string. ShareRequest posts that body to the share endpoint from MCHConstant. The Handler
 * goes to ShareRequest as given, with no check in this class.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.ShareRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 分享处理
 */
public class ShareProcess {
    private static final String TAG="ShareProcess";

    public void post(Handler handler) {
        Map<String,String> map = new HashMap<>();
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_id", SdkDomain.getInstance().getGameId());
        // The body holds only user_id and game_id; unlike the real-name request, no promote_id is
        // sent.
        String param = RequestParamUtil.getRequestParamString(map);
        // An empty encoded string ends the call after logging, before any RequestParams exist.
        if(TextUtils.isEmpty(param)) {
            MCLog.e(TAG,"fun#post param is null");
            return;
        }
        RequestParams postSign = new RequestParams();
        MCLog.w(TAG,"fun#post postSign:"+map.toString());
        try {
            postSign.setBodyEntity(new StringEntity(param));
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the null postSign sends control to the logging branch instead
            // of ShareRequest.
            postSign=null;
            MCLog.e(TAG,"fun#post UnsupportedEncodingException:"+e);
        }
        if (postSign != null) {
            ShareRequest req = new ShareRequest(handler);
            // A new ShareRequest is made on every post, so no request state carries over between
            // shares.
            req.post(MCHConstant.getInstance().getShare(), postSign);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

/*
 * Asks the server for the current user's real-name verification status. `post` reads the channel
 * and game ids from SdkDomain and the user id from PersonalCenterModel, then joins them into one
 * body string with RequestParamUtil. It sends that body through a new RealNameStatusRequest,
 * together with the Handler and the Context this object was built with. A check that fails before
 * sending only logs and returns.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.RealNameStatusRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取实名认证信息
 */
public class RealNameStatusProcess {
    private static final String TAG="RealNameStatusProcess";
    /**
     * Held from construction and passed on every post; among these process classes only this one
     * hands a Context to its request.
     */
    private final Context context;

    public RealNameStatusProcess(Context context) {
        this.context = context;
    }

    public void post(Handler handler) {
        // A null handler stops the call before any singleton is read or any request object is
        // built.
        if(handler==null) {
            MCLog.e(TAG,"fun#post handler is null");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("promote_id", SdkDomain.getInstance().getChannelId());
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_id",SdkDomain.getInstance().getGameId());
        String param = RequestParamUtil.getRequestParamString(map);
        // A null or empty body string aborts the call, so nothing is sent and the handler gets no
        // message from this method.
        if(TextUtils.isEmpty(param)) {
            MCLog.e(TAG,"fun#post param is null");
            return;
        }
        RequestParams postSign = new RequestParams();
        MCLog.w(TAG,"fun#post postSign:"+map.toString());
        try {
            postSign.setBodyEntity(new StringEntity(param));
        } catch (UnsupportedEncodingException e) {
            // Nulling postSign steers control into the else branch below, so a request without a
            // body is never posted.
            postSign=null;
            MCLog.e(TAG,"fun#post UnsupportedEncodingException:"+e);
        }
        if (postSign != null) {
            RealNameStatusRequest request = new RealNameStatusRequest(handler);
            // The endpoint is read from MCHConstant on each call rather than cached here.
            request.post(MCHConstant.getInstance().getRealNameStatus(), postSign,context);
        } else {
            MCLog.e(TAG, "fun#post RequestParams is null");
        }
    }
}

/*
 * Logs a user in with a phone number and an SMS verification code. A caller must first call
 * `setParams`, which stores the phone number, channel id, code and game id in fields. `post` then
 * reads those fields through `getParamStr` and sends the encoded body via
 * `VerifyCodeLoginRequest.loginPost`. Without the `setParams` call, the fields keep their
 * empty-string defaults and those are what get sent.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.VerifyCodeLoginRequest;
import com.weldatra.paysdk.utils.MCLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 登录接口  验证码登录
 */
public class VerifyCodeLoginProgress {
    private static final String TAG="VerifyCodeLoginProgress";
    /**
     * Empty-string defaults keep `getParamStr` from putting null values into the map when
     * `setParams` was never called.
     */
    private String phone="";
    private String promote_id="";
    private String code="";
    private String game_id="";

    /**
     * Each call overwrites all four values, so one instance can be reused for a later attempt with
     * new input.
     */
    public void setParams(String phone, String promote_id, String code,String game_id) {
        this.phone = phone;//手机号
        this.promote_id=promote_id;//渠道号
        this.code = code;//验证码
        this.game_id=game_id;//游戏id
    }

    /**
     * Builds the map from the current field values on every call; unlike the other process
     * classes, it does not check the returned string for emptiness.
     */
    private String getParamStr() {
        Map<String, String> signParams = new HashMap<>();
        signParams.put("phone",phone);
        signParams.put("promote_id", promote_id);
        signParams.put("code", code);
        signParams.put("game_id",game_id);
        // only the keys are logged, the phone number and verification code stay out of the log
        MCLog.e(TAG,"fun#ptb_pay params:"+signParams.keySet().toString());
        return RequestParamUtil.getRequestParamString(signParams);
    }

    public void post(Handler handler) {
         // Only a non-null handler leads to a request; otherwise a single error is logged.
         if (handler!= null) {
            RequestParams postSign = new RequestParams();
            try {
                // The body string is built inside the try, so it is created only when a request is
                // about to be sent.
                String param = getParamStr();
                postSign.setBodyEntity(new StringEntity(param));
            } catch (UnsupportedEncodingException e) {
                MCLog.e(TAG,"fun#ptb_pay UnsupportedEncodingException:"+e);
                postSign = null;
            }
            // loginPost receives postSign whether or not the body was set; on an encoding failure
            // that value is null.
            new VerifyCodeLoginRequest(handler).loginPost(MCHConstant.getInstance().getSmsCodeLogin(), postSign);
        } else {
                MCLog.e(TAG, "fun#post handler is null or url is null");
            }


    }
}

/*
 * Asks the platform to send an SMS verification code. The three setters fill fields that post
 * reads at call time, so they must be called first; an unset field goes into the map as a null
 * value. post turns the map into one parameter string and sends it as the request body through an
 * anonymous PlatformRequest.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.http.request.PlatformRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发送短信验证码: the Handler gets what = 5 with the server's message when the code was sent,
 * else what = 2 (refused, bad answer) or 50 (transport failure) with the message.
 */
public class VerificationCodeProcess {
    private static final String TAG = "VerificationCodeProcess";

    private String reg;
    private String account;
    private String phone;

    public void setReg(String reg) {
        this.reg = reg;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * A null handler ends the call with only a log line, because no result could be delivered.
     */
    public void post(Handler handler) {
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("account", account);
        map.put("reg", reg);
        // An empty parameter string is reported with what = 2 before any network call is made.
        String param = RequestParamUtil.getRequestParamString(map);
        if (TextUtils.isEmpty(param)) {
            MCLog.e(TAG, "fun#post param is null");
            handler.sendMessage(handler.obtainMessage(2, "参数错误"));
            return;
        }
        RequestParams params = new RequestParams();
        params.setBodyEntity(new StringEntity(param, ContentType.TEXT_PLAIN));
        // PlatformRequest handles transport, decoding and error codes. Only the code 200 case is
        // overridden, so success arrives as what = 5 with the server's msg instead of what = 1
        // with the raw JSON.
        new PlatformRequest(handler, TAG) {
            @Override
            protected void onOk(JSONObject json, String res) {
                notice(5, json.optString("msg"));
            }
        }.post(MCHConstant.getInstance().getSendSmsCode(), params);
    }
}

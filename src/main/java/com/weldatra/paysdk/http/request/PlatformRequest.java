package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body the account requests share: posts to the platform server and hands the answer to the
 * Handler: what = 1 with the JSON text for code 200, what = 2 with the message for an error code
 * or a bad answer, what = 50 for bad arguments or a transport failure.
 */
public class PlatformRequest {
    private final String tag;
    private final Handler handler;
    private final HttpUtils http = new HttpUtils();

    protected PlatformRequest(Handler handler, String tag) {
        this.handler = handler;
        this.tag = tag;
    }

    /** Nothing is sent without a handler, as the answer would have nowhere to go. */
    public void post(String url, RequestParams params) {
        if (handler == null) {
            MCLog.e(tag, "fun#post handler is null");
            return;
        }
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(tag, "fun#post url is null add params is null");
            notice(50, "参数错误");
            return;
        }
        MCLog.e(tag, "fun#post url = " + url);
        http.configCookieStore(VerifyCodeCookisStore.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = RequestUtil.getResponse(responseInfo);
                MCLog.e(tag, "返回json：" + res);
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code");
                    if (code == 200) {
                        onOk(json, res);
                    } else {
                        String msg = json.optString("msg");
                        notice(2, TextUtils.isEmpty(msg) ? MCErrorCodeUtils.getErrorMsg(code) : msg);
                    }
                } catch (JSONException e) {
                    MCLog.e(tag, "fun#post JSONException:" + e);
                    notice(2, "解析数据异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(tag, "onFailure " + msg);
                notice(50, "网络异常");
            }
        });
    }

    /** A code 200 answer: what = 1, obj = the JSON text. */
    protected void onOk(JSONObject json, String res) {
        notice(1, res);
    }

    protected void notice(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}

/*
 * Wraps one xUtils HttpUtils POST: RequestParamUtil turns the map into a text body, the request is
 * sent, and the xUtils callback updates status and then passes the result on to the caller's
 * callBack. status traces the last request made through this Post object, e.g. "3: sent" and then
 * "3: answered".
 */
package com.weldatra.paysdk.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;

import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Posts an encoded parameter map to the platform server and keeps the last status.
 */
public class Post {
    private static final String TAG = "Post";
    /**
     * One HttpUtils per Post, reused by every post call on it.
     */
    private final HttpUtils http = new HttpUtils();
    /**
     * Written by post and by the callbacks; getStatus returns whichever was written last, so
     * overlapping posts on one object overwrite each other's status.
     */
    private String status = "";

    /**
     * requestType only marks the status. Nothing is sent when the parameter string is empty.
     */
    public void post(final int requestType, String url, Map<String, String> map,
                     final RequestCallBack<String> callBack) {
        String param = RequestParamUtil.getRequestParamString(map);
        if (TextUtils.isEmpty(param)) {
            status = requestType + ": not sent, params empty";
            MCLog.e(TAG, "fun#post param is null, url = " + url);
            return;
        }
        RequestParams params = new RequestParams();
        // The Base64 string goes out as a text/plain body, not as form fields.
        params.setBodyEntity(new StringEntity(param, ContentType.TEXT_PLAIN));
        status = requestType + ": sent";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                status = requestType + ": answered";
                callBack.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                status = requestType + ": failed " + e.getExceptionCode();
                callBack.onFailure(e, msg);
            }
        });
    }

    public String getStatus() {
        return status;
    }
}

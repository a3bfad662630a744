/*
 * A PlatformRequest with its own log tag and an extra post overload that takes a Context.
 */
package com.weldatra.paysdk.http.request;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;

/**
 * 实名认证信息
 */
public class RealNameStatusRequest extends PlatformRequest {

    public RealNameStatusRequest(Handler handler) {
        super(handler, "RealNameStatusRequest");
    }

    /**
     * The context is ignored; this is the same call as post(url, params).
     */
    public void post(String url, RequestParams params, Context context) {
        post(url, params);
    }
}

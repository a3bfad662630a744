/*
 * Adds nothing to PlatformRequest except the tag used when logging.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;

/**
 * 签到信息
 */
public class SignDetRequest extends PlatformRequest {

    public SignDetRequest(Handler handler) {
        super(handler, "SignDetRequest");
    }
}

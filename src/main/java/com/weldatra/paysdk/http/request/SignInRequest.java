/*
 * A PlatformRequest that only sets its log tag; all behaviour is inherited.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;

/**
 * 签到
 */
public class SignInRequest extends PlatformRequest {

    public SignInRequest(Handler handler) {
        super(handler, "SignInRequest");
    }
}

/*
 * A PlatformRequest that only sets its log tag; all behaviour is inherited.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;

/**
 * 提现
 */
public class TiXianRequest extends PlatformRequest {

    public TiXianRequest(Handler handler) {
        super(handler, "TiXianRequest");
    }
}

/*
 * Adds nothing to PlatformRequest but the tag used in its log lines.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;

/**
 * 兑换记录
 */
public class JfDHJLRequest extends PlatformRequest {

    public JfDHJLRequest(Handler handler) {
        super(handler, "JfDHJLRequest");
    }
}

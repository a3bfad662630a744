/*
 * A PlatformRequest that only sets its log tag; all behaviour is inherited.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;

/**
 * 分享
 */
public class ShareRequest extends PlatformRequest {

    public ShareRequest(Handler handler) {
        super(handler, "ShareRequest");
    }
}

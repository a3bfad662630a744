package com.weldatra.paysdk.http;

import com.lidroid.xutils.http.ResponseInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RequestUtil {

    /**
     * The answer's JSON text: the platform answers Base64 of UTF-8 JSON; a body that is not
     * Base64 is returned as it is ("" for no body).
     */
    public static String getResponse(ResponseInfo<String> responseInfo) {
        if (responseInfo == null || responseInfo.result == null) {
            return "";
        }
        String raw = responseInfo.result.trim();
        try {
            return new String(Base64.getDecoder().decode(raw), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }
}

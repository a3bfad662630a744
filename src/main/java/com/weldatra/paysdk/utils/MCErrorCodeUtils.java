package com.weldatra.paysdk.utils;

/**
 * Local text for a platform error code, used when the answer carries no msg.
 */
public class MCErrorCodeUtils {

    public static String getErrorMsg(int code) {
        return "请求失败(" + code + ")";
    }
}

package com.weldatra.paysdk.utils;

/**
 * Local text for a platform error code, used when the answer carries no msg.
 */
public class MCErrorCodeUtils {

    public static String getErrorMsg(int code) {
        switch (code) {
            case 1002:
                return "手机号格式错误";
            case 1003:
                return "验证码错误";
            case 1004:
                return "token无效";
            case 1005:
                return "参数错误";
            case 1006:
                return "邮箱验证码错误";
            default:
                return "请求失败(" + code + ")";
        }
    }
}

package com.weldatra.paysdk.http;

import com.lidroid.xutils.http.ResponseInfo;
import com.weldatra.paysdk.utils.MCLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

public class RequestParamUtil {
    private static final String TAG = "RequestParamUtil";

    /**
     * The request body: Base64 of the UTF-8 JSON object of the map, empty values included. ""
     * (nothing to send) when there is no map or it is empty.
     */
    public static String getRequestParamString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            MCLog.e(TAG, "params are empty");
            return "";
        }
        String json = new JSONObject(map).toString();
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer's JSON text. */
    public static String Result(ResponseInfo<String> responseInfo) {
        return RequestUtil.getResponse(responseInfo);
    }

    /** Logs the last status of the post. */
    public static void ResultCode(Post post) {
        MCLog.w(TAG, "post status: " + (post == null ? null : post.getStatus()));
    }
}

package com.u2020.sdk.logging.callback;

public interface HeartbeatListener {
    /**
     * @param response HttpClient 返回的 JSON 文本（http_code 等）
     */
    void handleHeartbeatResponse(String response);
}

/*
 * Builds log upload endpoints against a host chosen by a shared index, which onRequestFailed
 * advances round-robin. Each getEndpoint call reads the current host, so an endpoint built before
 * a switch keeps the old host.
 */
package com.u2020.sdk.logging.dispatch.http;

import com.u2020.sdk.logging.core.CommonParamProvider.SdkConstants;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.util.Logger;

/**
 * 日志服务地址：先用 SdkCore 的域名，每次请求失败换到下一个（HOST_PRIMARY、HOST_STANDBY，再回到域名）。
 */
public final class DatahubClient {
    private static final DatahubClient INSTANCE = new DatahubClient();
    //0: SdkCore.getDomain(), 1: HOST_PRIMARY, 2: HOST_STANDBY
    private volatile int hostIndex;

    private DatahubClient() {
    }

    public static DatahubClient getInstance() {
        return INSTANCE;
    }

    /**
     * Shorthand for getEndpoint with SdkConstants.ENCRYPT_PATH as the path.
     */
    public ServerEndpoint getDefaultEndpoint(String key) {
        return getEndpoint(key, SdkConstants.ENCRYPT_PATH);
    }

    /**
     * @param key  表名
     * @param path 接口路径
     */
    public ServerEndpoint getEndpoint(String key, String path) {
        ServerEndpoint endpoint = new DatahubEndpoint(currentHost());
        endpoint.setChannel(SdkCore.getPlatform());
        endpoint.setAppId(key);
        endpoint.setApiVersion(path);
        return endpoint;
    }

    public synchronized void onRequestFailed() {
        // Wraps with modulo 3: successive failures move the index 0, 1, 2, 0, so the third failure
        // returns to the SdkCore domain.
        hostIndex = (hostIndex + 1) % 3;
        Logger.info("switch log host to " + currentHost());
    }

    private String currentHost() {
        switch (hostIndex) {
            case 1:
                return SdkConstants.HOST_PRIMARY;
            case 2:
                return SdkConstants.HOST_STANDBY;
            // Index 0 lands here, so the domain is read from SdkCore on every call.
            default:
                return SdkCore.getDomain();
        }
    }

    private static final class DatahubEndpoint extends ServerEndpoint {
        DatahubEndpoint(String host) {
            this.host = host;
        }

        @Override
        public void handleResponse(String response) {
            Logger.debug(this + " response: " + response);
        }
    }
}

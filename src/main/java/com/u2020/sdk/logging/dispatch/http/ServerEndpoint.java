/*
 * Holds the parts of a server address and formats them into an http URL, leaving response handling
 * to subclasses through handleResponse.
 */
package com.u2020.sdk.logging.dispatch.http;

public abstract class ServerEndpoint {

    protected String host;
    protected String channel;
    @Deprecated
    protected String legacyPath;
    protected String apiVersion;
    protected String appId;

    protected ServerEndpoint() {
    }

    @Deprecated
    public void setLegacyPath(String legacyPath) {
        this.legacyPath = legacyPath;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString() {
        if (host != null) {
            host = host.trim();
        }
        // Trims host in place, then joins host, channel, appId and apiVersion with slashes; unset
        // fields appear as null, and legacyPath is not used.
        return String.format("http://%s/%s/%s/%s", host, channel, appId, apiVersion);
    }

    public abstract void handleResponse(String response);
}

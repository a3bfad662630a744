/*
 * Mutable holder for one heartbeat session, filled through setters and read by HeartbeatTask to
 * build each event. Nothing here is synchronized, so callers coordinate writes and reads.
 */
package com.u2020.sdk.logging.model;

/**
 * 当前心跳会话的状态（时间均为秒）。
 */
public class HeartbeatState {
    private String token;
    private long sessionStartTime;
    /**
     * HeartbeatTask sends currentTime minus sessionStartTime as online time; a start of 1000 and a
     * current time of 1060 give 60.
     */
    private long currentTime;
    private long lastResponseTime;
    private long lastGcTime;
    private long interval;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getLastResponseTime() {
        return lastResponseTime;
    }

    public void setLastResponseTime(long lastResponseTime) {
        this.lastResponseTime = lastResponseTime;
    }

    public long getLastGcTime() {
        return lastGcTime;
    }

    public void setLastGcTime(long lastGcTime) {
        this.lastGcTime = lastGcTime;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}

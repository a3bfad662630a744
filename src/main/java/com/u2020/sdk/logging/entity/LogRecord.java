/*
 * Value object for one stored log row. Everything except id and state is fixed at construction.
 */
package com.u2020.sdk.logging.entity;

/**
 * 日志库中的一行；state 为 1 表示等待重发。
 */
public class LogRecord {
    /**
     * Stays -1 until LogDatabase.insert or query sets the real row id.
     */
    private long id = -1;
    private final String uid;
    private final String userName;
    private final String cotton;
    private final long time;
    private final int type;
    private final String content;
    /**
     * Starts at 0, matching the column default in LogDatabase.
     */
    private int state;

    public LogRecord(String uid, String userName, String cotton, long time, int type, String content) {
        this.uid = uid;
        this.userName = userName;
        this.cotton = cotton;
        this.time = time;
        this.type = type;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getCotton() {
        return cotton;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Leaves out uid, user name and content, so logging a record does not print its payload.
        return "LogRecord{id=" + id + ", cotton=" + cotton + ", state=" + state + "}";
    }
}

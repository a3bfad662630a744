/*
 * Carries the values SdkCore.init reads. Only the context, platform, app id, key, secret and
 * domain vary per caller. An unset string stays null and an unset app id stays 0.
 */
package com.u2020.sdk.logging;

import android.content.Context;

/**
 * SdkCore.init 的配置。setter 可链式调用；其余各项为固定值（channel、agent、site 为 1）。
 */
public class InitConfig {
    /**
     * Kept exactly as passed in, not converted to the application context.
     */
    private final Context context;
    private String platform;
    private int appId;
    private String appKey;
    private String appSecret;
    private String domain;
    private final int channel = 1;
    private final int agent = 1;
    private final int site = 1;
    /**
     * Always false, so skipSession() never reports true.
     */
    private final boolean skipSession = false;
    //心跳(session)间隔，秒
    private final long sessionTime = 60L;
    //定时上报间隔，秒
    private final long intervalTime = 30L;
    //是否打印debug日志
    private final boolean logger = false;

    public InitConfig(Context context) {
        this.context = context;
    }

    /**
     * Each setter returns this, so new InitConfig(ctx).setAppId(7).setDomain(host) yields one
     * object with both values set.
     */
    public InitConfig setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public InitConfig setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public InitConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public InitConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public InitConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getPlatform() {
        return platform;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDomain() {
        return domain;
    }

    public int getChannel() {
        return channel;
    }

    public int getAgent() {
        return agent;
    }

    public int getSite() {
        return site;
    }

    public boolean skipSession() {
        return skipSession;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public boolean getLogger() {
        return logger;
    }
}

/*
 * Holds the game id and channel id in one shared instance; both read as null until their setters
 * run, and each later set overwrites the value.
 */
package com.weldatra.paysdk.bean;

/**
 * Game and channel ids of this app, set at start (MCApiFactory.initApplication).
 */
public class SdkDomain {
    private static final SdkDomain instance = new SdkDomain();
    private String gameId;
    private String channelId;

    public static SdkDomain getInstance() {
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}

/*
 * Static access to one private SharedPreferences file holding the launch time, activation flag,
 * user identity, an install id and the media channel. Writes use apply(), so they return before
 * reaching disk, but later reads in the same process already see them.
 */
package com.u2020.sdk.logging.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * SDK 的本地储存（SharedPreferences）。
 */
public final class Storage {
    private static final String PREFS = "comber_storage";
    private static final String START_TIME = "start_time";
    private static final String ACTIVATED = "activated";
    private static final String UID = "uid";
    private static final String USER_NAME = "user_name";
    private static final String STORED_ID = "stored_id";
    private static final String MEDIA_CHANNEL = "media_channel";
    //两次启动上报的最短间隔，毫秒
    private static final long START_INTERVAL = 30_000L;

    private Storage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isStartIntervalElapsed(Context context) {
        // With no saved time the default of 0 makes the gap huge, so the first check is true. A
        // save at 1_000_000 with now at 1_020_000 gives 20_000, which is below 30_000, so false. A
        // clock set backwards gives a negative gap and false.
        return System.currentTimeMillis() - prefs(context).getLong(START_TIME, 0L) >= START_INTERVAL;
    }

    public static void saveStartTime(Context context) {
        prefs(context).edit().putLong(START_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean isActivated(Context context) {
        return prefs(context).getBoolean(ACTIVATED, false);
    }

    public static void setActivated(Context context) {
        prefs(context).edit().putBoolean(ACTIVATED, true).apply();
    }

    public static String getUid(Context context) {
        // Returns an empty string, not null, before any uid is saved. getUserName does the same,
        // while getMediaChannel returns null.
        return prefs(context).getString(UID, "");
    }

    public static void saveUid(Context context, String uid) {
        prefs(context).edit().putString(UID, uid).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USER_NAME, "");
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(USER_NAME, userName).apply();
    }

    /**
     * 首次调用时生成并保存，之后一直返回同一个 id。
     */
    public static synchronized String getStoredId(Context context) {
        String id = prefs(context).getString(STORED_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(STORED_ID, id).apply();
        }
        return id;
    }

    public static String getMediaChannel(Context context) {
        return prefs(context).getString(MEDIA_CHANNEL, null);
    }

    public static void saveMediaChannel(Context context, String channel) {
        prefs(context).edit().putString(MEDIA_CHANNEL, channel).apply();
    }
}

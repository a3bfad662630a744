/*
 * Writes SDK messages under one tag, each prefixed with the version set by init; info and error
 * always print, debug only after init enabled it.
 */
package com.u2020.sdk.logging.util;

import android.util.Log;

/**
 * SDK 日志；debug 只在 init 打开时输出。
 */
public final class Logger {
    private static final String TAG = "ComberLog";
    /**
     * volatile, so a value set by init on one thread is seen by loggers on other threads without
     * locking.
     */
    private static volatile boolean debugEnabled;
    private static volatile String version = "";

    private Logger() {
    }

    public static void init(boolean enabled, String sdkVersion) {
        debugEnabled = enabled;
        version = sdkVersion;
    }

    public static void debug(String msg) {
        debug(msg, null);
    }

    public static void debug(String msg, Throwable t) {
        if (debugEnabled) {
            // A null Throwable just logs the message with no stack trace.
            Log.d(TAG, "[" + version + "] " + msg, t);
        }
    }

    public static void info(String msg) {
        info(msg, null);
    }

    public static void info(String msg, Throwable t) {
        Log.i(TAG, "[" + version + "] " + msg, t);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, "[" + version + "] " + msg, t);
    }
}

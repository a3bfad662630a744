package com.u2020.sdk.logging;

import android.os.Handler;

import com.u2020.sdk.logging.core.ParamSource;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.dispatch.ExecutorHolder;
import com.u2020.sdk.logging.dispatch.http.DatahubClient;
import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.storage.LogDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;

import stubserver.LogServer;

/** Shared waits and looks for the log SDK tests (the SDK is initialized once per JVM by MCApplication). */
final class LogTests {

    /** Server up, and the log host back on the domain (failed posts elsewhere move it to the fallbacks). */
    static void serverUp() {
        LogServer.start();
        LogServer.setDown(false);
        DatahubClient client = DatahubClient.getInstance();
        for (int i = 0; i < 3 && !client.getDefaultEndpoint("t").toString().contains(SdkCore.getDomain()); i++) {
            client.onRequestFailed();
        }
    }

    /** Waits until the heartbeat thread and then the worker have done what was handed to them. */
    static void flush() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(SdkCore.getHeartbeat().getLooper()).post(latch::countDown);
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("heartbeat thread busy");
        }
        ExecutorHolder.get().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    static ParamSource source() throws Exception {
        return ExecutorHolder.get().submit(SdkCore::getParamSource).get(10, TimeUnit.SECONDS);
    }

    static List<JSONObject> events(String table) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (LogServer.Event e : LogServer.events()) {
            if (e.table.equals(table)) {
                list.add(new JSONObject(e.json));
            }
        }
        return list;
    }

    static JSONObject await(String table, Predicate<JSONObject> match) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject json : events(table)) {
                if (match.test(json)) {
                    return json;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such event in " + table + ": " + LogServer.events());
    }

    static void awaitCount(String table, int count) throws Exception {
        for (int i = 0; i < 100 && events(table).size() < count; i++) {
            Thread.sleep(100);
        }
        if (events(table).size() < count) {
            throw new AssertionError("fewer than " + count + " events in " + table);
        }
    }

    static List<LogRecord> rows(String cotton) {
        return LogDatabase.getInstance(SdkCore.getContext(), LogDatabase.DEFAULT_TABLE).query("cotton=?", new String[]{cotton});
    }

    /** Forgets stored keys the once-only rules look at (activated, start_time). */
    static void forget(String... keys) {
        for (String key : keys) {
            SdkCore.getContext().getSharedPreferences("comber_storage", 0).edit().remove(key).commit();
        }
    }
}

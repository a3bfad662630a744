/*
 * Reads all rows with state 1 from the default log table and groups them by the table name derived
 * from each cotton. Each group is posted as one JSON array, and groups succeed or fail
 * independently. Any failure schedules one MSG_START retry through SdkCore.getHeartbeat() after
 * the default interval.
 */
package com.u2020.sdk.logging.upload;

import android.content.Context;

import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.dispatch.HeartbeatThread;
import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.storage.LogDatabase;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MSG_START：把等待重发的日志按表分组批量上报，成功的行删除；有失败时稍后再试。
 */
public class StartTask implements Runnable {

    @Override
    public void run() {
        Context context = SdkCore.getContext();
        LogDatabase db = LogDatabase.getInstance(context, LogDatabase.DEFAULT_TABLE);
        List<LogRecord> records = db.query("state=?", new String[]{"1"});
        // With no stored rows or no network, it returns without scheduling a retry.
        if (records.isEmpty() || !DeviceInfo.isNetworkAvailable(context)) {
            return;
        }
        // HashMap order is unspecified, so groups go out in no fixed order. Rows within a group
        // keep the ascending id order from query.
        Map<String, List<LogRecord>> groups = new HashMap<>();
        for (LogRecord record : records) {
            String table = ParamChecker.toTableName(record.getCotton());
            if (!groups.containsKey(table)) {
                groups.put(table, new ArrayList<LogRecord>());
            }
            groups.get(table).add(record);
        }
        boolean failed = false;
        for (Map.Entry<String, List<LogRecord>> group : groups.entrySet()) {
            try {
                JSONArray batch = new JSONArray();
                String[] ids = new String[group.getValue().size()];
                for (int i = 0; i < ids.length; i++) {
                    LogRecord record = group.getValue().get(i);
                    // Content that is not a JSON object throws, which fails this whole group
                    // without touching the others.
                    batch.put(new JSONObject(record.getContent()));
                    ids[i] = String.valueOf(record.getId());
                }
                String response = LogSendAction.postLog(group.getKey(), batch.toString(), true);
                if (response != null && new JSONObject(response).optInt("http_code") == 200) {
                    // All ids of the group are deleted at once; records 3 and 7 in one table give
                    // _id IN (?,?).
                    db.delete("", ids);
                    Logger.info(group.getKey() + " batch done: " + ids.length);
                } else {
                    failed = true;
                }
            } catch (Exception e) {
                failed = true;
                Logger.error("StartTask", e);
            }
        }
        // Example: with tables A and B, A succeeds and its rows are deleted while B fails and
        // keeps its rows, so the retry sends only B.
        if (failed) {
            SdkCore.getHeartbeat().sendDelayed(HeartbeatThread.MessageType.MSG_START, null, SdkCore.getDefaultInterval());
        }
    }
}

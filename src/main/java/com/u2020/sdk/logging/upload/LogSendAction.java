/*
 * Sends one log event. run first has PayloadBuilder merge the common params and user fields into
 * the payload and store the result as a row in the local database. It then posts that row through
 * postLog when the network is available. The row is deleted only when the response JSON has
 * http_code 200. Any other result marks the row with state 1 and asks the heartbeat thread to
 * start after the default interval.
 */
package com.u2020.sdk.logging.upload;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.dispatch.HeartbeatThread;
import com.u2020.sdk.logging.dispatch.http.DatahubClient;
import com.u2020.sdk.logging.dispatch.http.HttpClient;
import com.u2020.sdk.logging.dispatch.http.ServerEndpoint;
import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.storage.LogDatabase;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;
import com.u2020.sdk.logging.util.ParamEncryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送日志任务
 */
public class LogSendAction implements Runnable {
    /**
     * Set by the constructor, consumed once by run, then set to null.
     */
    private JSONObject payload;

    public LogSendAction(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * 发送日志
     */
    @Nullable
    static String postLog(String gameId, String params, boolean isBatch) {
        // Stays null if anything before or during the HTTP post throws, so callers must handle a
        // null result.
        String ret = null;

        ServerEndpoint serverEndpoint;

        // Batch uploads use an endpoint built from the batch encrypt path; single uploads use the
        // client's default endpoint for the given id.
        if (isBatch) {
            serverEndpoint = DatahubClient.getInstance().getEndpoint(gameId, CommonParamProvider.SdkConstants.BATCH_ENCRYPT_PATH);
        } else {
            serverEndpoint = DatahubClient.getInstance().getDefaultEndpoint(gameId);
        }

        Map<String, String> headers = new HashMap<>();
        try {
            String gameKey = SdkCore.getAppKey();
            String secret = SdkCore.getAppSecret();

            Logger.debug("http params: " + params);

            // The body is encrypted with the app secret, and that encrypted text, not the plain
            // params, is both sent and hashed into the token.
            String enParams = ParamEncryptor.encrypt(secret, "", params);

            // The token is a digest of app key, secret and encrypted body in that order, so any
            // change to the body changes the token.
            String gameToken = DeviceInfo.digest(gameKey + secret + enParams);

            headers.put("x-zeda-appSource", "sdk-ComberLog");
            headers.put("x-zeda-appVersion", "1.1.6");
            headers.put("x-zeda-appKey", gameKey);
            headers.put("x-zeda-appToken", gameToken);

            // Returns the raw response text, which is still returned even if it fails to parse as
            // JSON below.
            ret = HttpClient.post(serverEndpoint.toString(), headers, enParams.getBytes());

            JSONObject jsonObject = new JSONObject(ret);
            // Any response whose http_code is not 200, including a missing http_code that reads as
            // 0, is reported to DatahubClient.onRequestFailed.
            if (jsonObject.optInt("http_code") != 200) {
                DatahubClient.getInstance().onRequestFailed();
            }
        } catch (Exception e) {
            Logger.error("WeaveAction", e);
        }
        return ret;
    }

    @Override
    public void run() {
        // Passing false stores the record's type as 0; the row is inserted inside build before
        // anything is sent.
        PayloadBuilder builder = new PayloadBuilder(payload, false).build();
        Context context = SdkCore.getContext();
        long rowId = builder.getRowId();
        LogRecord record = builder.getRecord();
        String cotton = record.getCotton();
        String params = record.getContent();
        // A rowId of -1 means the insert reported failure, so nothing is sent or retried and only
        // a log line is written.
        if (rowId != -1) {
            if (DeviceInfo.isNetworkAvailable(context)) {
                // The table name derived from the log type is passed as postLog's gameId argument,
                // which selects the endpoint.
                String response = postLog(ParamChecker.toTableName(cotton), params, false);
                try {
                    // A null or non-JSON response makes this constructor throw, and the catch
                    // below saves the row for retry.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("http_code") == 200) { // 处理服务端的结果
                        // Deletes by the inserted rowId, so the row is removed only after a
                        // confirmed 200.
                        LogDatabase.getInstance(context, LogDatabase.DEFAULT_TABLE).delete("", new String[]{String.valueOf(rowId)});
                        Logger.info(cotton + " done");
                    } else {
                        saveForRetry(context, record, rowId);
                    }
                } catch (Exception e) {
                    saveForRetry(context, record, rowId);
                    Logger.error("WeaveAction", e);
                }
            } else {
                saveForRetry(context, record, rowId);
                Logger.info("NetWork is not Available!");
            }
        } else {
            Logger.info("WeaveAction CottonDao.insert(T t) return -1 by " + record);
        }
        // Drops the reference to the payload once it has been stored and handled.
        payload = null;
    }

    /**
     * Marks the stored record with state 1 and writes it back over the same rowId. It then
     * schedules a heartbeat start after the default interval so the saved row can be retried.
     */
    static void saveForRetry(Context context, LogRecord record, long rowId) {
        record.setState(1);
        // 保存失败
        LogDatabase.getInstance(context, LogDatabase.DEFAULT_TABLE).update(record, "", new String[]{String.valueOf(rowId)});
        // 文件数据落地后，唤醒
        SdkCore.getHeartbeat().sendDelayed(HeartbeatThread.MessageType.MSG_START, null, SdkCore.getDefaultInterval());
    }

    /**
     * Turns a raw payload into a LogRecord and inserts it. Call build once before getRecord or
     * getRowId, which are null and 0 until then.
     */
    public static class PayloadBuilder {
        private LogRecord record;
        private long rowId;
        /**
         * The true default is always replaced by the constructor argument; the record stores it as
         * 1 for true and 0 for false.
         */
        private boolean type = true;
        private JSONObject payload;

        public PayloadBuilder(JSONObject payload, boolean type) {
            this.payload = payload;
            this.type = type;
        }

        public LogRecord getRecord() {
            return record;
        }

        public long getRowId() {
            return rowId;
        }

        public PayloadBuilder build() {

            Context context = SdkCore.getContext();
            // 日志类型
            String cotton = payload.optString(CommonParamProvider.LogKeys.COTTON_KEY);
            // Runs before the log-type field is removed, so fillUserInfo sees the type as it
            // arrived.
            ParamChecker.fillUserInfo(context, cotton);

            try {
                payload.remove(CommonParamProvider.LogKeys.COTTON_KEY);
                // putOpt skips a null media site id, so the field is then left as the common
                // params provide it.
                payload.putOpt(CommonParamProvider.LogKeys.MEDIA_SITE_ID_KEY, SdkCore.getMediaSiteId());
                payload.put(CommonParamProvider.LogKeys.REMAIN_MEMORY_KEY,
                        DeviceInfo.getRemainMemory(context)); // 上报日志前再刷一遍

                // The common params and the payload are combined by DeviceInfo.mergeParams. If any
                // step in this block throws, the error is logged and the payload is stored as it
                // stands at that point.
                payload = DeviceInfo.mergeParams(SdkCore.getParamSource().getParams(), payload);
            } catch (Exception e) {
                Logger.error("PullAction", e);
            }

            String uid = null;
            String userName = null;

            // Uid and user name are added to every log type except activate, tattoo and custom.
            if (!ParamChecker.isActivate(cotton) && !ParamChecker.isTattoo(cotton) && !ParamChecker.isCustomType(cotton)) {

                uid = SdkCore.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    try {
                        // For example a uid of "12345" is stored as the number 12345 under uid,
                        // while "abc" fails to parse and is stored as "abc" under uid_str.
                        payload.put(CommonParamProvider.LogKeys.UID_KEY, Long.parseLong(uid));
                    } catch (Exception e) {
                        try {
                            // Removes any uid already present in the payload so that only uid_str
                            // holds a value that is not numeric.
                            payload.remove(CommonParamProvider.LogKeys.UID_KEY);
                            payload.put(CommonParamProvider.LogKeys.UID_STR_KEY, uid);
                        } catch (JSONException ignored) {
                        }
                    }
                }

                userName = SdkCore.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    try {
                        payload.putOpt(CommonParamProvider.LogKeys.USER_NAME_KEY, userName);
                    } catch (JSONException ignored) {
                    }
                }
            }

            String arg = payload.toString();
            // The record keeps uid and user name as separate columns; both stay null for the three
            // excluded log types.
            this.record = new LogRecord(uid, userName, cotton,
                    CommonParamProvider.SdkConstants.currentTimeSeconds(),
                    this.type ? 1 : 0, arg);
            // The insert returns the rowId that run later uses to delete the row or update it for
            // retry.
            rowId = LogDatabase.getInstance(context, LogDatabase.DEFAULT_TABLE).insert(this.record);
            return this;
        }
    }
}

/*
 * Runs one payload through PayloadBuilder, which yields the stored record and its row id. It then
 * posts the record's content to the table named after its cotton value.
 */
package com.u2020.sdk.logging.upload;

import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.storage.LogDatabase;
import com.u2020.sdk.logging.util.Logger;

import org.json.JSONObject;

/**
 * MSG_REPORT：定时/延时事件，与 LogSendAction 一样入库、上报，成功删除，失败留待重发。
 */
public class ReportTask implements Runnable {
    private final JSONObject payload;

    public ReportTask(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        LogSendAction.PayloadBuilder builder = new LogSendAction.PayloadBuilder(payload, true).build();
        LogRecord record = builder.getRecord();
        // A row id of -1 means nothing was stored, so nothing is posted or kept for retry.
        if (builder.getRowId() == -1) {
            Logger.info("ReportTask insert failed: " + record);
            return;
        }
        LogDatabase db = LogDatabase.getInstance(SdkCore.getContext(), LogDatabase.DEFAULT_TABLE);
        String[] ids = {String.valueOf(builder.getRowId())};
        String response = LogSendAction.postLog(ParamChecker.toTableName(record.getCotton()), record.getContent(), false);
        try {
            // Success needs a JSON reply whose http_code is 200. A null reply, another code, or
            // text that fails to parse all fall through to the retry save.
            if (response != null && new JSONObject(response).optInt("http_code") == 200) {
                // The empty where makes LogDatabase delete by the single id in ids.
                db.delete("", ids);
                Logger.info(record.getCotton() + " done");
                return;
            }
        } catch (Exception e) {
            Logger.error("ReportTask", e);
        }
        LogSendAction.saveForRetry(SdkCore.getContext(), record, builder.getRowId());
    }
}

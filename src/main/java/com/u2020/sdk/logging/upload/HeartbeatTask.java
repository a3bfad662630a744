/*
 * Builds one heartbeat event from HeartbeatState: token, current time, interval and online time.
 * It merges in the common parameters when a ParamSource exists, posts the event to the heartbeat
 * table, and passes any non-null reply to the listener.
 */
package com.u2020.sdk.logging.upload;

import com.u2020.sdk.logging.callback.HeartbeatListener;
import com.u2020.sdk.logging.core.CommonParamProvider.LogKeys;
import com.u2020.sdk.logging.core.ParamSource;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.model.HeartbeatState;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;

import org.json.JSONObject;

/**
 * MSG_TICK：上报一次心跳，把服务端的回应交给 listener。
 */
public class HeartbeatTask implements Runnable {
    private final HeartbeatState state;
    private final HeartbeatListener listener;

    public HeartbeatTask(HeartbeatState state, HeartbeatListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            JSONObject event = new JSONObject();
            event.put(LogKeys.HEART_TOKEN_KEY, state.getToken());
            event.put(LogKeys.HEART_TIME_KEY, state.getCurrentTime());
            event.put(LogKeys.HEART_SEC_KEY, state.getInterval());
            event.put(LogKeys.ONLINE_TIME_KEY, state.getCurrentTime() - state.getSessionStartTime());
            ParamSource source = SdkCore.getParamSource();
            // With no ParamSource, the event goes out with the four heartbeat keys only.
            if (source != null) {
                // The merged object replaces event, so the posted JSON is the result of
                // mergeParams.
                event = DeviceInfo.mergeParams(source.getParams(), event);
            }
            String response = LogSendAction.postLog(LogKeys.ODS_HEARTBEAT_TABLE, event.toString(), false);
            if (response != null) {
                listener.handleHeartbeatResponse(response);
            }
        } catch (Exception e) {
            Logger.error("HeartbeatTask", e);
        }
    }
}

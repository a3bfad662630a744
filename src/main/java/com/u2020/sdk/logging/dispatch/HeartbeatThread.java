/*
 * Runs one background looper thread that schedules SDK startup, checks activation again and again,
 * sends periodic heartbeats, and forwards upload and report payloads to an executor. Callers post
 * typed messages through send or sendDelayed, and handleMessage processes them one at a time on
 * this thread, so heartbeatState is only rebuilt there. The HeartbeatListener callback
 * handleHeartbeatResponse records successful responses on that state. The thread must be started
 * before messages are accepted, because the handler only exists once the looper is prepared, and
 * earlier sends are silently dropped.
 */
package com.u2020.sdk.logging.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.callback.HeartbeatListener;
import com.u2020.sdk.logging.model.HeartbeatState;
import com.u2020.sdk.logging.util.DelayConfig;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.GcTrigger;
import com.u2020.sdk.logging.util.Logger;
import com.u2020.sdk.logging.util.SingletonHolder;
import com.u2020.sdk.logging.upload.HeartbeatTask;
import com.u2020.sdk.logging.upload.LogSendAction;
import com.u2020.sdk.logging.upload.ReportTask;
import com.u2020.sdk.logging.upload.StartTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatThread extends HandlerThread implements Handler.Callback, HeartbeatListener {

    /**
     * Both values are read as seconds: startDelay sets when the first start message fires, and
     * checkDelay sets the spacing of activation checks.
     */
    private static final DelayConfig startDelay = new DelayConfig(5);
    private static final DelayConfig checkDelay = new DelayConfig(6);
    private static HeartbeatThread instance = null;
    private static SingletonHolder<HeartbeatThread> instanceProvider = new SingletonHolder<HeartbeatThread>() {
        @Override
        protected HeartbeatThread create() {
            return new HeartbeatThread();
        }
    };
    /**
     * Its value caps how many failed activation checks are tolerated before activation is forced.
     */
    private final DelayConfig retryConfig = new DelayConfig(9);
    /**
     * Counts MSG_CHECK runs that found the SDK not yet activated, and is only incremented on the
     * handler thread.
     */
    private final AtomicInteger activationAttempts = new AtomicInteger(0);
    private Handler handler;
    /**
     * Null until the first tick and again after MSG_STOP; a null state makes the next tick open a
     * new session with a fresh token.
     */
    private volatile HeartbeatState heartbeatState;

    private HeartbeatThread() {
        super(HeartbeatThread.class.getSimpleName());
        // Guards against a second construction once getInstance has stored an instance.
        if (instance != null) {
            throw new RuntimeException("no more Weaver's entity!");
        }
    }

    public static HeartbeatThread getInstance() {
        instance = instanceProvider.get();
        return instance;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Runs on this thread once its looper is ready; the null check keeps the initial start and
        // check messages from being queued twice.
        if (handler == null) {
            handler = new Handler(getLooper(), this);
            handler.sendEmptyMessageDelayed(MessageType.MSG_START, TimeUnit.SECONDS.toMillis(startDelay.value));
            handler.sendEmptyMessageDelayed(MessageType.MSG_CHECK, TimeUnit.SECONDS.toMillis(checkDelay.value));
        }
    }

    @Override
    public void handleHeartbeatResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            int httpCode = res.optInt("http_code");
            // Only a 200 status refreshes the last response time; any other code, or text that is
            // not JSON, leaves the session timer unchanged.
            if (httpCode == 200) {
                Logger.info("onHeartbeat done");
                heartbeatState.setLastResponseTime(CommonParamProvider.SdkConstants.currentTimeSeconds());
            }
        } catch (JSONException ignore) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        long now;
        switch (msg.what) {
            case MessageType.MSG_CHECK:
                Logger.info("check activation");
                if (!ParamChecker.isActivated(SdkCore.getContext())) {
                    int attempts = activationAttempts.incrementAndGet();
                    // Activation proceeds as soon as a device id is already known on API 29 or
                    // later, or the required permission is granted, or the attempt count reaches
                    // retryConfig.value; otherwise the check is retried after checkDelay seconds.
                    if ((Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(SdkCore.deviceId)) || DeviceInfo.hasPermission(SdkCore.getContext(), DeviceInfo.REQUIRED_PERMISSION) || attempts >= retryConfig.value) {
                        SdkCore.activate();
                    } else {
                        handler.sendEmptyMessageDelayed(MessageType.MSG_CHECK, TimeUnit.SECONDS.toMillis(checkDelay.value));
                    }
                }
                break;
            case MessageType.MSG_START:
                Logger.debug("259");
                ExecutorHolder.get().execute(new StartTask());
                break;
            case MessageType.MSG_STOP:
                // Dropping the state means the next tick starts a new session and token; only
                // queued ticks are removed, so a MSG_TICK sent later resumes heartbeats.
                heartbeatState = null;
                handler.removeMessages(MessageType.MSG_TICK);
                Logger.info("heart stop!");
                break;
            case MessageType.MSG_TICK:
                if (!SdkCore.isSkipSession()) {
                    now = CommonParamProvider.SdkConstants.currentTimeSeconds();
                    Logger.debug("260:" + now);
                    if (heartbeatState == null) {
                        heartbeatState = new HeartbeatState();
                        heartbeatState.setToken(buildToken(now));
                        heartbeatState.setLastGcTime(now);
                        heartbeatState.setSessionStartTime(now);
                    }
                    // Renews the token after more than 300 seconds without a successful response:
                    // with a last response at 1000 and now at 1301, the gap of 301 starts a new
                    // session, while a last response time of 0 means none has arrived yet and
                    // never triggers renewal.
                    if (heartbeatState.getLastResponseTime() != 0 && now - heartbeatState.getLastResponseTime() > 300L) {
                        heartbeatState.setToken(buildToken(now));
                        heartbeatState.setSessionStartTime(now);
                    }
                    heartbeatState.setCurrentTime(now);
                    heartbeatState.setInterval(SdkCore.getSessionTime());
                    // The next tick is scheduled before the heartbeat runs, and sendDelayed clears
                    // pending ticks first, so at most one tick stays queued.
                    sendDelayed(MessageType.MSG_TICK, null, SdkCore.getSessionTime());
                    // HeartbeatTask runs synchronously on this thread, so later messages wait
                    // until it returns.
                    new HeartbeatTask(heartbeatState, this).run();
                    // trigger GC once 15 minutes have passed since the last one
                    if (now - heartbeatState.getLastGcTime() >= 900L) {
                        Logger.debug("GcTrigger");
                        heartbeatState.setLastGcTime(now);
                        GcTrigger.DEFAULT.runGc();
                    }
                } else {
                    // While sessions are skipped no heartbeat is sent, but ticks keep
                    // rescheduling, so heartbeats resume once skipping ends.
                    sendDelayed(MessageType.MSG_TICK, null, SdkCore.getSessionTime());
                }
                break;
            case MessageType.MSG_UPLOAD:
                Logger.debug("256");
                // Payloads are handed to the shared executor, so the sending runs off this thread;
                // a null obj is ignored.
                if (msg.obj != null) {
                    ExecutorHolder.get().execute(new LogSendAction((JSONObject) msg.obj));
                }
                break;
            case MessageType.MSG_REPORT:
                if (msg.obj != null) {
                    Logger.debug("257");
                    ExecutorHolder.get().execute(new ReportTask((JSONObject) msg.obj));
                }
                break;
            default:
                // do nothing
        }
        return true;
    }

    public void send(@MessageType int what, JSONObject obj) {
        if (handler == null) {
            return;
        }
        // Start and tick are deduplicated: any pending message of the same type is removed before
        // posting, so repeated calls collapse into the latest one.
        if (what == MessageType.MSG_TICK || what == MessageType.MSG_START) {
            handler.removeMessages(what);
        }
        // Message.obtain takes a pooled message already targeted at handler.
        Message msg = Message.obtain(handler);
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    public void sendDelayed(@MessageType int what, JSONObject obj, long delaySeconds) {
        if (handler == null) {
            return;
        }
        if (what == MessageType.MSG_TICK || what == MessageType.MSG_START) {
            handler.removeMessages(what);
        }
        Message msg = Message.obtain(handler);
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, TimeUnit.SECONDS.toMillis(delaySeconds));
    }

    private String buildToken(long timestamp) {
        // Adding the second-resolution timestamp makes each new session's token differ from the
        // previous one for the same device and app.
        return DeviceInfo.hash(DeviceInfo.getHardwareId(SdkCore.getContext()) + SdkCore.deviceId + SdkCore.getAppId() + timestamp);
    }

    @Override
    public boolean quit() {
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    /**
     * Int constants accepted by send and sendDelayed as message codes; CLASS retention keeps the
     * annotation out of runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface MessageType {
        int MSG_UPLOAD = 256;
        int MSG_REPORT = 257;
        int MSG_START = 259;
        int MSG_TICK = 260;
        int MSG_STOP = 261;
        int MSG_CHECK = 262;
    }
}

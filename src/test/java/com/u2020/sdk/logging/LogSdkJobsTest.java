/*
 * Drives the already-initialized log SDK end to end against LogServer and checks what arrives in
 * each table. Each test starts from serverUp. LogTests.flush waits for the heartbeat looper and
 * then the worker executor; await and awaitCount poll the server's events; rows reads the local
 * log database. Scheduled work is released by moving ShadowSystemClock forward. Tests that install
 * a proxy lifecycle callback clear it in finally, because MCProxy is shared across tests.
 */
package com.u2020.sdk.logging;

import static com.u2020.sdk.logging.LogTests.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.dispatch.HeartbeatThread;
import com.u2020.sdk.logging.entity.LogRecord;
import com.u2020.sdk.logging.mcr.ComberLifecycleCallbacks;
import com.u2020.sdk.logging.mcr.MCProxy;
import com.u2020.sdk.logging.util.DeviceInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.LogServer;

/** The log SDK as MCApplication.onCreate starts it, against the stand-in log server. */
@RunWith(RobolectricTestRunner.class)
public class LogSdkJobsTest {
    /**
     * Table names the posted events are sorted into on the server side.
     */
    private static final String HEARTBEATS = "ods_sdk_heartbeat_log";
    private static final String CUSTOM = "ods_platform_custom_log";

    @Before
    public void setUp() {
        // serverUp also moves the log host back to the domain, undoing fallbacks left by earlier
        // failed posts.
        serverUp();
    }

    @Test
    public void initFromApplicationOnCreate() throws Exception {
        assertTrue(SdkCore.isInitialized());
        assertEquals("weldatra", SdkCore.getPlatform());
        assertEquals("127.0.0.1:18081", SdkCore.getDomain());
        assertTrue(SdkCore.getHeartbeat().isAlive());
        Map<String, Object> params = source().getParams();
        assertTrue(source() instanceof CommonParamProvider);
        // Common params come from the init config: game id 1 and the app's package name.
        assertEquals(1L, params.get("game_id"));
        assertEquals("com.weldatra.paysdk", params.get("package"));
        // the device id is known from the start, so the heartbeat's check activates at once (Android 10+)
        assertEquals(DeviceInfo.getDeviceId(SdkCore.getContext()), SdkCore.deviceId);
        // Forgetting "activated" and clearing the server lets the MSG_CHECK message send a fresh
        // activation event (action_id 1) that carries the SDK's device id.
        forget("activated");
        LogServer.clear();
        SdkCore.getHeartbeat().send(HeartbeatThread.MessageType.MSG_CHECK, null);
        await("ods_device_action_log", j -> j.optInt("action_id") == 1 && j.optString("device_id").equals(SdkCore.deviceId));
    }

    @Test
    public void eachLoginIsPostedUnderItsUidWithDeviceParamsAndRowDeleted() throws Exception {
        // Each login arrives under its own uid and name along with the common params. getUid
        // follows the latest login, and once flushed no onLogin rows remain stored.
        CottonHelper.onLogin("70001", "mira");
        JSONObject e = await("ods_uid_login_log", j -> j.optLong("uid") == 70001 && "mira".equals(j.optString("user_name")));
        assertTrue(e.getLong("login_time") > 0);
        assertEquals("weldatra", e.getString("platform"));
        assertEquals(1, e.getInt("game_id"));
        assertFalse(e.getString("device_id").isEmpty());
        CottonHelper.onLogin("70002", "kai");
        await("ods_uid_login_log", j -> j.optLong("uid") == 70002 && "kai".equals(j.optString("user_name")));
        assertEquals("70002", SdkCore.getUid());
        flush();
        assertTrue(rows("onLogin").isEmpty());
    }

    @Test
    public void failedEventIsKeptForRetryAndStartTaskSendsIt() throws Exception {
        // With the server down, the post fails and the event stays in the database with state 1.
        LogServer.setDown(true);
        SdkCore.onAction("retryEvent", null);
        flush();
        List<LogRecord> kept = rows("retryEvent");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getState());
        LogServer.setDown(false);
        // the heartbeat's start message retries after a while; each failure moved the host on
        // (primary, standby, then the domain again), and each retry that fails schedules another
        for (int i = 0; i < 6 && !rows("retryEvent").isEmpty(); i++) {
            // Each pass moves the clock past the default interval and flushes; the loop ends as
            // soon as the row is gone, with at most six tries.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkCore.getDefaultInterval() + 1));
            flush();
        }
        assertTrue(rows("retryEvent").isEmpty());
        // The retried event arrives through a batch path in the custom table.
        assertTrue(LogServer.events().stream().anyMatch(e -> e.table.equals(CUSTOM)
                && e.path.startsWith("batch") && e.json.contains("\"custom_type\":\"retryEvent\"")));
    }

    @Test
    public void heartbeatRunsWhileAnActivityIsStarted() throws Exception {
        // Forgetting start_time lets the activity's start action pass the once-only start gate
        // again.
        forget("start_time");
        // the activity runs in the application the SDK was started in (Robolectric makes one per test)
        Application current = RuntimeEnvironment.getApplication();
        // The application is swapped only for buildActivity and put back at once.
        RuntimeEnvironment.application = (Application) SdkCore.getContext();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class);
        RuntimeEnvironment.application = current;
        // t0 is in the SDK's seconds, so the start event sent by setup must carry a time at or
        // after it.
        long t0 = CommonParamProvider.SdkConstants.currentTimeSeconds();
        // n counts the heartbeats already received, so only new ones are checked.
        int n = events(HEARTBEATS).size();
        activity.setup();
        awaitCount(HEARTBEATS, n + 1);
        JSONObject first = events(HEARTBEATS).get(n);
        assertEquals(SdkCore.getSessionTime(), first.getLong("heart_sec"));
        await("ods_device_action_log", j -> j.optInt("action_id") == 2 && j.optLong("action_time") >= t0);
        // Moving past one session period brings a second heartbeat with the same heart_token, so
        // the session continues.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkCore.getSessionTime() + 1));
        awaitCount(HEARTBEATS, n + 2);
        assertEquals(first.getString("heart_token"), events(HEARTBEATS).get(n + 1).getString("heart_token"));
        activity.pause().stop();
        flush();
        int stopped = events(HEARTBEATS).size();
        // After pause and stop, a further session period adds no heartbeat, so the heartbeat stops
        // with the activity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkCore.getSessionTime() + 1));
        flush();
        assertEquals(stopped, events(HEARTBEATS).size());
    }

    @Test
    public void timedAndDelayedReportsWaitForTheirDelay() throws Exception {
        // Both reports are held back: after a flush no t1 probe has arrived. Moving past the
        // interval time releases both, and the onlineReport row is then deleted.
        SdkCore.onHeartbeat("onlineReport", new JSONObject().put("server_id", 7));
        SdkCore.onTattoo(new JSONObject().put("is_simulator", 0).put("probe", "t1"));
        flush();
        assertTrue(events("ods_is_simulator_log").stream().noneMatch(j -> "t1".equals(j.optString("probe"))));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkCore.getIntervalTime() + 1));
        assertEquals(7, await(CUSTOM, j -> "onlineReport".equals(j.optString("custom_type"))).getInt("server_id"));
        await("ods_is_simulator_log", j -> "t1".equals(j.optString("probe")));
        flush();
        assertTrue(rows("onlineReport").isEmpty());
    }

    @Test
    public void identityLookupOrder() throws Exception {
        // An identity set explicitly is used as is. An empty uid with a null name falls back to a
        // numeric device uid and the name "sdk_weldatra_" plus that uid. A uid put in the param
        // source's map overrides both.
        SdkCore.setUserIdentity("2002", "bob");
        SdkCore.onAction("onRegister", null);
        flush();
        assertEquals("2002", SdkCore.getUid());
        assertEquals("bob", SdkCore.getUserName());
        SdkCore.setUserIdentity("", null); // falls back to the device
        SdkCore.onAction("onRegister", null);
        flush();
        String uid = SdkCore.getUid();
        assertTrue(uid.matches("\\d+"));
        assertEquals("sdk_weldatra_" + uid, SdkCore.getUserName());
        Map<String, Object> params = source().getParams();
        params.put("uid", "3003");
        assertEquals("3003", SdkCore.getUid());
        params.remove("uid");
        // getStoredId gives the same value on repeated calls.
        assertEquals(SdkCore.getStoredId(), SdkCore.getStoredId());
        // A media channel set once appears as media_site_id on later events.
        SdkCore.setMediaChannel("media-9");
        SdkCore.onAction("mediaEvent", null);
        assertEquals("media-9", await(CUSTOM, j -> "mediaEvent".equals(j.optString("custom_type"))).getString("media_site_id"));
    }

    @Test
    public void oaidReachesObserverAndParams() throws Exception {
        String[] got = new String[1];
        // Registering an observer calls it at once with the current oaid. An empty setOaid leaves
        // that value, and the one in the params, unchanged.
        SdkCore.registerOaidObserver(oaid -> got[0] = oaid);
        assertNotNull(got[0]);
        SdkCore.setOaid(""); // ignored
        assertEquals(got[0], SdkCore.oaid);
        assertEquals(got[0], source().getParams().get("oaid"));
    }

    @Test
    public void permissionResultActivatesOnceAndReachesProxy() throws Exception {
        List<String> calls = record();
        try {
            flush();
            forget("activated");
            String[] perms = {Manifest.permission.READ_PHONE_STATE};
            int n = events("ods_device_action_log").size();
            // A granted result (0) sends one activation and sets the stored flag. A repeated
            // result and an explicit activate add no event, and the proxy records a single
            // onRequestPermissionsResult.
            SdkCore.onPermissionsResult(7, perms, new int[]{0});
            await("ods_device_action_log", j -> j.optInt("action_id") == 1 && j.optString("device_id").equals(SdkCore.deviceId));
            assertTrue(ParamChecker.isActivated(SdkCore.getContext()));
            SdkCore.onPermissionsResult(7, perms, new int[]{0});
            SdkCore.activate();
            flush();
            assertEquals(n + 1, events("ods_device_action_log").size());
            assertEquals(Arrays.asList("onRequestPermissionsResult"), calls);
        } finally {
            MCProxy.get().setComberLifecycleCallbacks(null);
        }
    }

    @Test
    public void lifecycleEventsReachProxyCallbacks() throws Exception {
        List<String> calls = record();
        try {
            // Known lifecycle names and logins reach the proxy, onUnknown does not, and nothing is
            // recorded once the callback is removed.
            SdkCore.onLifecycle("onPurchase", new JSONObject().put("order_id", "o1"));
            SdkCore.onLifecycle("onUnknown", new JSONObject());
            CottonHelper.onLogin("1001", "alice");
            assertEquals(Arrays.asList("onPurchase", "onLogin"), calls);
            MCProxy.get().setComberLifecycleCallbacks(null);
            SdkCore.onLifecycle("onPurchase", new JSONObject());
            assertEquals(2, calls.size());
        } finally {
            MCProxy.get().setComberLifecycleCallbacks(null);
        }
    }

    /** Sets a proxy callback that records the name of each call it gets. */
    private static List<String> record() {
        // A CopyOnWriteArrayList can be added to from any thread while the test thread reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        // The dynamic proxy implements every ComberLifecycleCallbacks method by recording the
        // method name and returning null.
        MCProxy.get().setComberLifecycleCallbacks((ComberLifecycleCallbacks) Proxy.newProxyInstance(
                ComberLifecycleCallbacks.class.getClassLoader(), new Class<?>[]{ComberLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        return calls;
    }
}

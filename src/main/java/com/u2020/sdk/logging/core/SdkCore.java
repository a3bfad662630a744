/*
 * Process-wide static state for the SDK: init validates an InitConfig, stores the resolved ids and
 * settings in volatile fields, starts the heartbeat thread and registers lifecycle callbacks.
 * Events go through onAction, onHeartbeat or onTattoo, which run buildParams (init check,
 * ParamChecker.checkAction, custom tagging, the _cotton marker) and hand the result to the
 * heartbeat thread. The ParamSource is set once from a worker thread after init, and readers off
 * the main thread wait briefly for it. The uid and user name come, in order, from the ParamSource,
 * then Storage, then a hash of the device fingerprint. Activation runs once per install, either
 * after a permission result or from a valid start event.
 */
package com.u2020.sdk.logging.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.u2020.sdk.env.Tattoo;
import com.u2020.sdk.logging.InitConfig;
import com.u2020.sdk.logging.OAIDObserver;
import com.u2020.sdk.logging.callback.ActivityCallbacks;
import com.u2020.sdk.logging.callback.ConfigChangeListener;
import com.u2020.sdk.logging.callback.OaidObserverAdapter;
import com.u2020.sdk.logging.dispatch.ExecutorHolder;
import com.u2020.sdk.logging.dispatch.HeartbeatThread;
import com.u2020.sdk.logging.upload.OaidUploadTask;
import com.u2020.sdk.logging.util.DeviceHashUtils;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;
import com.u2020.sdk.logging.mcr.ComberLifecycleCallbacks;
import com.u2020.sdk.logging.mcr.MCProxy;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三件套的初始化、用户信息设置、获取等基础服务。
 */
public final class SdkCore {
    /**
     * Every lifecycle forwarding method below goes through this single instance and only calls it
     * when onSelf() returns true.
     */
    private final static ComberLifecycleCallbacks lifecycleCallbacks = new MCProxy();
    /**
     * Lets only the first permission result trigger activation; any later results are ignored.
     */
    private final static AtomicBoolean permissionHandled = new AtomicBoolean();
    //应用app id
    private static volatile int appId;
    //3件套数据上报接口地址域名
    private static volatile String domain;
    //渠道id
    private static volatile int channelId;
    //包id
    private static volatile int agent;
    //站点id
    private static volatile int site;
    //渠道信息
    private static volatile String platform;
    /**
     * The app key and secret hold whichever value ParamChecker resolved, the manifest value or the
     * InitConfig value.
     */
    private static volatile String appKey;
    private static volatile String appSecret;
    //是否跳过session
    private static volatile boolean skipSession;
    //session的间隔时间
    private static volatile long sessionTime;
    //统计时间间隔
    private static volatile long intervalTime;
    //公共参数
    private static volatile ParamSource paramSource;
    //是否已初始化
    private static volatile boolean initialized;
    //app上下文
    private static Application application;
    //心跳服务
    private static HeartbeatThread heartbeat;
    //OAID
    public static volatile String oaid;
    //设备ID，启动时在工作线程设置
    public static volatile String deviceId;

    /**
     * Volatile, so a thread that sees true also sees every field written before the flag was set
     * in init.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static long getAppId() {
        return appId;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getPlatform() {
        return platform;
    }

    public static int getChannelId() {
        return channelId;
    }

    public static int getAgent() {
        return agent;
    }

    public static int getSite() {
        return site;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static boolean isSkipSession() {
        return skipSession;
    }

    public static long getSessionTime() {
        return sessionTime;
    }

    public static long getIntervalTime() {
        return intervalTime;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * setMediaChannel 保存的渠道来源，未设置时为 null。
     */
    public static String getMediaSiteId() {
        // Reads Storage each time through application, so calling it before init passes a null
        // context.
        return Storage.getMediaChannel(application);
    }

    public static HeartbeatThread getHeartbeat() {
        return heartbeat;
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once initialized, and the
     * second read inside the lock stops two racing callers from both initializing.
     */
    public static void init(InitConfig config) {
        if (initialized) {
            Logger.info("Comber已初始化");
            return;
        }
        synchronized (SdkCore.class) {
            if (initialized) {
                return;
            }

            // Returns without throwing when called outside Application.onCreate; the SDK then
            // stays uninitialized.
            if (!ParamChecker.isCalledFromApplicationOnCreate()) {
                Logger.error("初始化失败，请在ApplicationOnCreate中初始化Comber");
                return;
            }

            ParamChecker.requireNonNull(config, "初始化失败，init方法的参数不能为null");

            ParamChecker.requireNonNull(config.getContext(), "初始化失败，InitConfig的context不能为null");

            // The application context is stored so that a short-lived Activity passed in the
            // config is not kept.
            application = (Application) config.getContext().getApplicationContext();

            if (!ParamChecker.checkPermissions(application)) {
                return;
            }

            //初始化基础配置，提供数据上报接口与渠道号
            platform = ParamChecker.requireNonNull(config.getPlatform(), "初始化失败，InitConfig的platform不能为null");
            // Each resolve call throws InitialException on a bad value, which leaves initialized
            // false and the earlier fields partly assigned.
            appId = ParamChecker.resolveAppId(application, config.getAppId(), "初始化失败，InitConfig的appId不能小于1");
            appKey = ParamChecker.resolveAppKey(application, config.getAppKey(), "初始化失败，InitConfig的appKey不能为null");
            appSecret = ParamChecker.resolveAppSecret(application, config.getAppSecret(), "初始化失败，InitConfig的appSecret不能为null");
            domain = ParamChecker.requireNonNull(config.getDomain(), "初始化失败，InitConfig的domain不能为null");
            // The channel id has no manifest override, so only the config value is range-checked.
            channelId = ParamChecker.checkAppId(config.getChannel(), "初始化失败，InitConfig的channelId不能小于1");
            agent = ParamChecker.resolveAgent(application, config.getAgent(), "初始化失败，InitConfig的agent不能小于1");
            site = ParamChecker.resolveSite(application, config.getSite(), "初始化失败，InitConfig的site不能小于1");

            skipSession = config.skipSession();
            sessionTime = config.getSessionTime();
            intervalTime = config.getIntervalTime();

            Logger.init(config.getLogger(), "1.1.6");

            ParamChecker.warnIfNotInstalled(config.getContext(), "初始化失败，请检测配置权限清单是缺失权限或损坏");

            //初始化心跳服务
            heartbeat = HeartbeatThread.getInstance();
            // The heartbeat is started before initialized is set, so events sent once the flag is
            // visible can already reach it.
            heartbeat.start();

            // Set before the OAID task and the callbacks are started, so code they run sees the
            // SDK as initialized.
            initialized = true;

            ExecutorHolder.get().execute(new OaidUploadTask());//在工作线程设置参数储存处理

            application.registerActivityLifecycleCallbacks(new ActivityCallbacks());//添加回调
            application.registerComponentCallbacks(new ConfigChangeListener());//注册组件回调类

            Logger.info("init params, appId:" + appId + ", domain:" + domain + ", platform:" + platform);
            Logger.info("channel:" + channelId + ", agent:" + agent + ", site:" + site);

            Logger.info("init done");

            onLifecycleInit();
        }
    }

    /**
     * Throws NullPointerException with the init message if called before init has stored
     * application.
     */
    public static String getStoredId() {
        ParamChecker.requireNonNull(application, "请先初始化Comber");
        return Storage.getStoredId(application);
    }

    /**
     * 设置渠道统计中渠道来源
     *
     * @param channel 渠道
     */
    public static void setMediaChannel(String channel) {
        // Empty or null channels are only logged and never overwrite the stored one.
        if (!TextUtils.isEmpty(channel)) {
            ParamChecker.requireNonNull(application, "请先初始化Comber");
            Storage.saveMediaChannel(application, channel);
        } else {
            Logger.info("MediaChannel is empty");
        }
    }

    /**
     * 设置匿名ID。
     */
    public static void setOaid(String oaid) {
        // Empty values are ignored. The value is always kept in the field, and it is copied into
        // the ParamSource only if one is already set.
        if (!TextUtils.isEmpty(oaid)) {
            SdkCore.oaid = oaid;

            if (paramSource != null) {
                paramSource.putParam("oaid", oaid);
            }
        }
    }

    /**
     * 获取匿名ID。
     */
    public static void registerOaidObserver(OAIDObserver observer) {
        ParamChecker.requireNonNull(observer);
        ParamChecker.requireNonNull(application, "请先初始化Comber");

        try {
            // Any Throwable from the OAID request is logged, so a failure there never reaches the
            // caller.
            Tattoo.requestOaid(application, new OaidObserverAdapter(observer));
        } catch (Throwable e) {
            Logger.error("Tattoo caught throwable", e);
        }
    }

    public static ComberLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    @NonNull
    @WorkerThread
    public static ParamSource getParamSource() {
        // The wait happens only once. If no source is set within 1200 ms, the result is still
        // null, which is why fillUserInfo checks for null.
        if (paramSource == null) {//参数储存为null
            // On the main thread this throws InvokeOnMainThreadException instead of sleeping.
            ParamChecker.checkMainThread();//主线程调用时抛出异常，否则等待1200毫秒
            try {
                // An interrupt ends the wait early and is swallowed, so the method returns
                // whatever source is there.
                Thread.sleep(1200L);
            } catch (InterruptedException ignored) {
            }
        }
        return paramSource;
    }

    /**
     * 关于App信息的处理
     */
    @WorkerThread
    public static void setParamSource(@NonNull ParamSource source) {
        // Callers on the main thread get InvokeOnMainThreadException.
        ParamChecker.checkMainThread();
        // The first source wins; later calls are ignored without a log.
        if (paramSource == null) {
            paramSource = source;//设置参数
            Logger.debug("set CombParam:" + (source == null ? "null" : source.toString()));
        }
    }

    /**
     * 设置用户标识。
     *
     * @param uid      会员 ID
     * @param userName 会员名称
     */
    public static void setUserIdentity(String uid, String userName) {
        if (!initialized) {
            Logger.info("请先初始化Comber");
            return;
        }

        //如果传入的uid是空的，那么取默认的设备信息id
        if (TextUtils.isEmpty(uid)) {
            // An empty uid is replaced with the device hash id, and the given userName is also
            // replaced by the built one, e.g. "sdk_android_123".
            uid = getDeviceHashId();
            userName = buildUserName(uid);
        }

        Storage.saveUid(application, uid);
        Storage.saveUserName(application, userName);
    }

    /**
     * 获取统一uid参数
     *
     * @return uid
     */
    public static String getUid() {
        // Lookup order is ParamSource, then Storage, then the device hash, and each step is
        // skipped when its value is empty.
        if (paramSource != null) {
            final String uid = (String) paramSource.getParams().get("uid");
            if (!TextUtils.isEmpty(uid)) {
                return uid;
            }
        }

        final String uid = Storage.getUid(application);
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }

        return getDeviceHashId();
    }

    /**
     * 取默认的设备信息id
     */
    private static String getDeviceHashId() {
        // The uid is the absolute hash code of the device fingerprint, written as decimal text.
        return String.valueOf(Math.abs(DeviceInfo.getDeviceFingerprint(application).hashCode()));
    }

    /**
     * 获取统一 userName 参数。
     *
     * @return user_name
     */
    public static String getUserName() {
        if (paramSource != null) {
            final String userName = (String) paramSource.getParams().get("user_name");
            if (!TextUtils.isEmpty(userName)) {
                return userName;
            }
        }

        final String userName = Storage.getUserName(application);
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        }

        return buildUserName(getDeviceHashId());
    }

    private static String buildUserName(String uid) {
        // Built from platform, so it reads "sdk_null_..." if used before init has set platform.
        return "sdk_" + platform + "_" + uid;
    }

    public static void onPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // compareAndSet flips the flag only once, so the lifecycle forwarding and activation run
        // for the first result only.
        if (permissionHandled.compareAndSet(false, true)) {
            onLifecyclePermission(requestCode, permissions, grantResults);

            //当权限申请结束，即可激活SDK
            activate();
        }
    }

    /**
     * 激活三件套
     */
    public static void activate() {
        final Context context = getContext();

        // Returns early once Storage has the activated flag, which checkAction sets when an
        // onActivate record passes.
        if (ParamChecker.isActivated(context)) {
            return;
        }

        final String deviceId = DeviceInfo.getDeviceId(context);//设备ID
        final String deviceHash = DeviceInfo.getDeviceHash(deviceId);
        // The device hash is saved locally before any upload.
        DeviceHashUtils.saveDeviceHash(context, deviceHash);

        final JSONObject params = new JSONObject();
        try {
            // If the ParamSource cannot be reached (for example, getParamSource throws on the main
            // thread or returns null), the ids go into this event's params instead.
            getParamSource().putParam("device_id", deviceId);
            getParamSource().putParam("device_hash", deviceHash);
        } catch (Exception e) {
            Logger.debug("onActivate", e);

            try {
                params.put("device_id", deviceId);
                params.put("device_hash", deviceHash);
            } catch (JSONException ignored) {
            }
        }
        try {
            // action_id 1 is the value checkAction requires for onActivate; any other value would
            // make buildParams drop the record.
            params.put("action_time", CommonParamProvider.SdkConstants.currentTimeSeconds());
            params.put("action_id", 1);
        } catch (JSONException ignored) {
        }

        // Goes through buildParams, whose checkAction call sets the activated flag, so a second
        // activate returns early at the check above.
        onAction("onActivate", params);//将激活参数进行数据上报
    }

    /**
     * 上报tattoo的检测结果
     *
     * @param params params
     */
    public static void onTattoo(JSONObject params) {
        // The 3L is the delay handed to sendDelayed with MSG_UPLOAD.
        sendEvent("onTattoo", params, HeartbeatThread.MessageType.MSG_UPLOAD, 3L);//延时3上报
    }

    /**
     * 用于同步上报
     */
    public static void onAction(String event, JSONObject params) {
        try {
            // MSG_UPLOAD sends without delay. Errors such as a missing init or a null event are
            // logged, not thrown.
            getHeartbeat().send(HeartbeatThread.MessageType.MSG_UPLOAD, buildParams(event, params));//数据上报
        } catch (Exception e) {
            Logger.info("onAction", e);
        }
    }

    /**
     * 用于定时器上报
     */
    public static void onHeartbeat(String event, JSONObject params) {
        // Uses the intervalTime from InitConfig as the delay, so the value is 0 if sent before
        // init.
        sendEvent(event, params, HeartbeatThread.MessageType.MSG_REPORT, intervalTime);//上报间隔时间
    }

    /**
     * Failures from buildParams, such as a missing init or a null event, are logged with the
     * "onAction" tag and not thrown.
     */
    private static void sendEvent(String event, JSONObject params, @HeartbeatThread.MessageType int type, long time) {
        try {
            //心跳的上报处理,事件名字，数据，类型,上报间隔时间
            getHeartbeat().sendDelayed(type, buildParams(event, params), time);
        } catch (Exception e) {
            Logger.info("onAction", e);
        }
    }

    @SneakyThrows
    private static JSONObject buildParams(String event, JSONObject params) {
        // Throws InitialException before init; the sending methods catch it.
        ParamChecker.requireInit();
        ParamChecker.requireNonNull(event, "行为类型不能为空");

        // A rejected start or activate record returns null, and that null is what the caller hands
        // to the heartbeat.
        if (!ParamChecker.checkAction(application, event, params)) {//激活检查
            return null;
        }

        // Only events that pass checkAction and have no params get a fresh object.
        if (params == null) {
            params = new JSONObject();
        }

        // The caller's params object is changed in place by the custom tagging and the _cotton
        // marker.
        ParamChecker.checkCustomParams(event, params);
        //加上标志位cotton事件
        params.put("_cotton", event);

        return params;
    }

    public static void onLine(boolean flag) {
        // true sends MSG_TICK and false sends MSG_STOP, both with no payload.
        try {
            //数据上报
            getHeartbeat().send(flag ? HeartbeatThread.MessageType.MSG_TICK : HeartbeatThread.MessageType.MSG_STOP, null);
        } catch (Exception e) {
            Logger.info("onLine", e);
        }
    }

    private static void onLifecycleInit() {
        try {
            // Errors thrown by the callback, including ones from onInit, are logged and never
            // abort init.
            if (lifecycleCallbacks.onSelf()) {
                lifecycleCallbacks.onInit(application);
            }
        } catch (Exception e) {
            Logger.error("onLifecycleInit", e);
        }
    }

    private static void onLifecyclePermission(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Forwards the permission result before activate runs in onPermissionsResult.
            if (lifecycleCallbacks.onSelf()) {
                lifecycleCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            Logger.error("onLifecyclePermission", e);
        }
    }

    /**
     * 生命周期dispatch上报
     */
    public static void onLifecycle(String event, JSONObject object) {
        try {
            if (lifecycleCallbacks.onSelf()) {
                // A null event makes the string switch throw NullPointerException, which the catch
                // below logs. Only six event names are forwarded.
                switch (event) {
                    case "onStart":
                        // Each callback gets a copy made by serializing and reparsing, so changes
                        // made by the callback do not reach the caller's object.
                        lifecycleCallbacks.onStart(new JSONObject(object.toString()));
                        break;
                    case "onRegister":
                        lifecycleCallbacks.onRegister(new JSONObject(object.toString()));
                        break;
                    case "onLogin":
                        lifecycleCallbacks.onLogin(new JSONObject(object.toString()));
                        break;
                    case "onGameAction":
                        lifecycleCallbacks.onGameAction(new JSONObject(object.toString()));
                        break;
                    case "onCheckout":
                        lifecycleCallbacks.onCheckout(new JSONObject(object.toString()));
                        break;
                    case "onPurchase":
                        lifecycleCallbacks.onPurchase(new JSONObject(object.toString()));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.error("onLifecycle", e);
        }
    }

    public static long getDefaultInterval() {
        // A fixed value that does not read or change the intervalTime set from InitConfig.
        return 20L;
    }

    @Deprecated
    public static void legacyStub() {
    }
}

/*
 * Validation and lookup helpers that SdkCore calls during init and on each event. The resolve
 * methods prefer a positive or non-empty value read through DeviceHashUtils and fall back to the
 * caller's value, throwing InitialException when neither is usable. For events, toTableName maps
 * each event name to a table, checkAction gates start and activate records and updates Storage,
 * and the check*Info methods rewrite JSON fields to fixed types in place, wrapping any failure in
 * DataTypeException. The class holds no state of its own; the start time, activation flag, uid and
 * user name live in Storage.
 */
package com.u2020.sdk.logging.core;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.u2020.sdk.logging.error.DataTypeException;
import com.u2020.sdk.logging.error.InitialException;
import com.u2020.sdk.logging.error.InvokeOnMainThreadException;
import com.u2020.sdk.logging.util.DeviceHashUtils;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * 该类用于参数检查,错误检查，快速定位
 */
public class ParamChecker {

    /**
     * Same check as the two-argument form, with a generic message for callers that pass none.
     */
    public static <T> T requireNonNull(T t) {
        return requireNonNull(t, "Something is NULL");
    }

    public static <T> T requireNonNull(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }

        return t;
    }

    /**
     * Thrown as an unchecked InitialException; SdkCore.buildParams calls this first, so any event
     * sent before init fails here and is logged by the sending method.
     */
    public static void requireInit() {
        if (!SdkCore.isInitialized()) {
            throw new InitialException("请先初始化Comber");
        }
    }

    /**
     * 检测SDK的初始化方法是否是从Application的onCreate()方法中调用。
     *
     * @return true, 如果是在Application的onCreate()中调用; otherwise, false.
     */
    public static boolean isCalledFromApplicationOnCreate() {
        // Scans the whole current stack, so a call made inside a helper that Application.onCreate
        // runs still counts, because the framework frame stays below it on the stack.
        for (StackTraceElement trace : new Throwable().getStackTrace()) {
            if (trace.getClassName().equals("android.app.Instrumentation")
                    && trace.getMethodName().equals("callApplicationOnCreate")) {
                return true;
            }
        }

        return false;
    }

    /**
     * A positive app id from the manifest lookup overrides the argument. For example, a manifest
     * value of 0 and an argument of 5 gives 5, while 0 and 0 throws.
     */
    public static int resolveAppId(Context context, int appId, String message) {
        int metaAppId = DeviceHashUtils.getAppId(context);//获取appid
        if(metaAppId > 0) {
            return metaAppId;
        }

        if (appId < 1) {
            throw new InitialException(message);
        }

        return appId;
    }

    /**
     * Only checks the range and has no manifest fallback; SdkCore.init also uses it for the
     * channel id.
     */
    public static int checkAppId(int appId, String message) {
        if (appId < 1) {
            throw new InitialException(message);
        }

        return appId;
    }

    public static int resolveAgent(Context context, int agent, String message) {
        // The lookup result is narrowed to int before the positive test, so the override applies
        // only when the narrowed value is above zero.
        int metaAgent = (int)DeviceHashUtils.getAgent(context);
        if(metaAgent > 0){
            return metaAgent;
        }
        if (agent < 1) {
            throw new InitialException(message);
        }

        return agent;
    }

    public static int resolveSite(Context context, int site, String message) {
        // Same precedence as resolveAgent: a positive manifest site wins, otherwise the argument
        // must be at least 1.
        int metaSite = (int)DeviceHashUtils.getSite(context);
        if(metaSite > 0){
            return metaSite;
        }
        if (site < 1) {
            throw new InitialException(message);
        }

        return site;
    }

    public static String resolveAppKey(Context context, String appKey, String message) {
        // A non-empty COMBER_APP_KEY meta value wins; an empty or missing one falls back to the
        // argument, which must itself be non-empty.
        String metaAppKey = DeviceHashUtils.getMetaString(context, "COMBER_APP_KEY");
        if(!TextUtils.isEmpty(metaAppKey)){
            return metaAppKey;
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new InitialException(message);
        }

        return appKey;
    }

    public static String resolveAppSecret(Context context, String appSecret, String message) {
        // Same precedence as resolveAppKey, using the COMBER_APP_SECRET meta value.
        String metaAppSecret = DeviceHashUtils.getMetaString(context, "COMBER_APP_SECRET");
        if(!TextUtils.isEmpty(metaAppSecret)){
            return metaAppSecret;
        }
        if (TextUtils.isEmpty(appSecret)) {
            throw new InitialException(message);
        }
        return appSecret;
    }

    public static void warnIfNotInstalled(Context context, String warn) {
        // Only logs. An incomplete manifest does not stop initialization here.
        if (!DeviceInfo.isManifestComplete(context)) {//权限清单是否完整
            Logger.info(warn);
        }
    }

    /**
     * 在主线程调用时抛出异常
     */
    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new InvokeOnMainThreadException();
        }
    }

    //判断权限是否通过
    public static boolean checkPermissions(Context context) {
        // When this returns false, SdkCore.init returns without setting its initialized flag, so a
        // later init call can try again.
        return DeviceInfo.checkRequiredPermissions(context);
    }

    /**
     * 区分表
     */
    public static String toTableName(String event) {
        // Each name not listed here, including null, falls into the custom table. isCustomType
        // depends on that fallback, so adding a new name here also stops it from counting as a
        // custom event. For example, "onPurchase" maps to ods_pay_order_log, while "levelUp" maps
        // to ods_platform_custom_log.
        if ("onStart".equals(event) || "onActivate".equals(event)) {//start 和active表
            return "ods_device_action_log";
        } else if ("onRegister".equals(event)) {//ods_uid_reg_log
            return "ods_uid_reg_log";
        } else if ("onLogin".equals(event)) {//ods_uid_login_log
            return "ods_uid_login_log";
        } else if ("onBind".equals(event)) {//ods_user_info_log
            return "ods_user_info_log";
        } else if ("onGameAction".equals(event)) {//ods_game_behavior_log
            return "ods_game_behavior_log";
        } else if ("onCheckout".equals(event)
                || "onViewPayment".equals(event)
                || "onAddPaymentChannel".equals(event)
                || "onPurchase".equals(event)) {//ods_pay_order_log
            return "ods_pay_order_log";
        } else if("onTattoo".equals(event)) {//ods_is_simulator_log
            return "ods_is_simulator_log";
        } else if("onView".equals(event)) {//ods_sdk_step_log
            return "ods_sdk_step_log";
        } else {//自定义事件
            return "ods_platform_custom_log";
        }
    }

    /**
     * 特定事件类型检查
     */
    public static boolean checkAction(Context context, String event, JSONObject params) {//检查start,active
        if ("onStart".equals(event)) {//检查start
            // A start record is valid only with action_id 2; a missing key reads as 0 through
            // optInt and is rejected.
            if (params == null || params.optInt("action_id") != 2) {
                Logger.info("onStart参数不合法");
                return false;
            }

            // A start that comes too soon after the previously stored start is dropped without
            // updating the stored time, so the interval keeps counting from the last accepted
            // start.
            if(!Storage.isStartIntervalElapsed(context))//距离上次启动时间过短
            {
                Logger.info("频繁的启动行为上报");
                Logger.debug("距离上次启动时间未超过30秒");
                return false;
            }
            Logger.debug("距离上次启动时间超过30秒");
            // The time is saved before activation is attempted, so the next start is measured from
            // this one even if activation sends nothing.
            Storage.saveStartTime(context);

            // Below API 23 the listed permissions count as granted at install time, so activation
            // needs no runtime check there. SdkCore.activate returns early once Storage marks the
            // device as activated.
            if(Build.VERSION.SDK_INT<23 || DeviceInfo.hasPermissions(context, DeviceInfo.REQUIRED_PERMISSIONS))
            {
                SdkCore.activate();//激活三件套
            }
        } else if (isActivate(event)) {//检查active
            // Activation records must carry action_id 1, which is what SdkCore.activate puts in
            // the params it builds.
            if (params == null || params.optInt("action_id") != 1) {
                Logger.info("onActivate参数不合法");
                return false;
            }

            // The activated flag is set as soon as the record passes this check, before it is
            // uploaded, so a later activate call returns early.
            Storage.setActivated(context);
        }
        // Events other than start and activate are never rejected here.
        return true;
    }

    //本地读取活跃状态，数据在本地储存
    public static boolean isActivated(Context context) {
        return Storage.isActivated(context);
    }

    //根据事件名判断tattoo
    public static boolean isTattoo(String event) {
        return "onTattoo".equals(event);
    }

    //判断事件是否是激活
    public static boolean isActivate(String event) {
        return "onActivate".equals(event);
    }

    public static boolean isStart(String event) {
        return "onStart".equals(event);
    }


    /**
     * 注册和登录时，填入本地储存的用户信息
     */
    @WorkerThread
    public static void fillUserInfo(Context context, String event) {
        // Only register and login get the stored uid and user name, written into the shared
        // ParamSource rather than into the event's own params.
        if ("onRegister".equals(event) || "onLogin".equals(event)) {//只在reg、login中使用
            // Blocks off the main thread via getParamSource and throws on it.
            final ParamSource provider = SdkCore.getParamSource();
            if(provider == null){
                return;
            }
            provider.putParam("uid", Storage.getUid(context));
            provider.putParam("user_name", Storage.getUserName(context));
        }
    }

    @SneakyThrows
    public static boolean checkCustomParams(@NonNull String event, @NonNull JSONObject params) {
        // The params are changed in place, so the caller's object gains custom_type and
        // action_time for custom events. @SneakyThrows lets a JSONException escape without a
        // throws clause.
        final boolean customTypeEvent = isCustomType(event);//如果是自定义事件
        if (customTypeEvent) {
            params.putOpt("custom_type", event);//添加自定义类型
            params.put("action_time", CommonParamProvider.SdkConstants.currentTimeSeconds());
        }
        return customTypeEvent;
    }

    /**
     * 检查是否是自定义类型
     * @param event 事件名
     */
    public static boolean isCustomType(@NonNull String event) {
        // An event counts as custom exactly when toTableName falls through to its default table.
        return "ods_platform_custom_log".equals(toTableName(event));
    }

    public static boolean checkUserInfo(JSONObject params) {
        try {
            // getString is read back and written again, so each present field ends up stored as a
            // string. With Android's org.json, a numeric uid 42 becomes "42".
            if (params.has("uid")) {
                params.put("uid", params.getString("uid"));
            }

            if (params.has("user_name")) {
                params.put("user_name", params.getString("user_name"));
            }

            if (params.has("true_name")) {
                params.put("true_name", params.getString("true_name"));
            }

            if (params.has("id_card")) {
                params.put("id_card", params.getString("id_card"));
            }

            if (params.has("email")) {
                params.put("email", params.getString("email"));
            }

            if (params.has("qq")) {
                params.put("qq", params.getString("qq"));
            }

            if (params.has("phone_number")) {
                params.put("phone_number", params.getString("phone_number"));
            }
        } catch (Exception e) {
            // A value that cannot be read as a string is reported as DataTypeException with the
            // original message.
            throw new DataTypeException(e.getMessage());
        }

        // The result is true for any non-empty object, even one with none of the keys above.
        return params.length() != 0;
    }

    /**
     * 服务器\角色\CP信息合法性检查
     */
    public static JSONObject checkServerInfo(JSONObject params) {
        // A null input yields a new empty object, and a non-null input is changed in place and
        // returned.
        JSONObject object = params == null ? new JSONObject() : params;
        try {
            //服务器id
            if (object.has("server_id")) {
                //兼容 server_id 为String的情况
                try {
                    // A numeric value, or a string that parses as a number such as "123", is kept
                    // as a long under server_id.
                    object.putOpt("server_id", object.getLong("server_id"));
                } catch (Exception e) {
                    // A non-numeric id such as "s1" is moved to server_id_str, and server_id is
                    // removed, so only one of the two keys remains.
                    object.putOpt("server_id_str", object.getString("server_id"));
                    object.remove("server_id");
                }
            }
            //服务器名字
            if (object.has("server_name")) {
                object.putOpt("server_name", object.getString("server_name"));
            }
            //角色姓名
            if (object.has("role_name")) {
                object.putOpt("role_name", object.getString("role_name"));
            }
            //角色id
            if (object.has("role_id")) {
                object.putOpt("role_id", object.getString("role_id"));
            }
            //角色等级
            if (object.has("role_level")) {
                object.putOpt("role_level", object.getInt("role_level"));
            }
            //角色创建时间
            if (object.has("role_create_time")) {
                object.putOpt("role_create_time", object.getLong("role_create_time"));
            }
            //角色职业
            if (object.has("role_career")) {
                object.putOpt("role_career", object.getString("role_career"));
            }
            //角色性别：1男 2女
            if (object.has("role_sex")) {
                // Only 1 or 2 is accepted. Any other value throws; the outer catch rewraps that
                // exception, but its message is kept.
                int sex = object.getInt("role_sex");
                if (!(sex == 1 || sex == 2)) {
                    throw new DataTypeException("ROLE_SEX应为1(男)或2(女)");
                }
                object.put("role_sex", sex);
            }
            //角色vip等级
            if (object.has("vip_level")) {
                object.putOpt("vip_level", object.getInt("vip_level"));
            }
            //战力
            if (object.has("fight")) {
                object.putOpt("fight", object.getLong("fight"));
            }
            //剩余货币
            if (object.has("remain_currency")) {
                object.putOpt("remain_currency", object.getLong("remain_currency"));
            }
            //cp订单号
            if (object.has("cp_order_id")) {
                object.putOpt("cp_order_id", object.getString("cp_order_id"));
            }
        } catch (Exception e) {
            // Every conversion failure above, including the role_sex range error, leaves this
            // method as DataTypeException.
            throw new DataTypeException(e.getMessage());
        }

        return object;
    }

    /**
     * 用于角色信息合法性检查
     */
    public static JSONObject checkActionInfo(JSONObject params) {
        //先进行服务器\ 角色 \CP信息检查
        JSONObject object = checkServerInfo(params);
        try {
            //行为id，取值1~6，6时需要event_type
            if (object.has("action_id")) {
                // action_id is required and must be 1 to 6. For example, 7 throws "ACTION_ID is
                // out of index", and a missing key throws "ACTION_ID necessary is needed".
                int actionId = object.getInt("action_id");
                if (actionId < 1 || actionId > 6) {
                    throw new DataTypeException("ACTION_ID is out of index");
                }
                // Only action 6 requires event_type; for other ids, an event_type present in the
                // object is left unconverted.
                if (actionId == 6) {
                    if (!object.has("event_type")) {
                        throw new DataTypeException("EVENT_TYPE necessary is needed when ACTION_ID is 6");
                    }
                    object.putOpt("event_type", object.getString("event_type"));
                }
                object.putOpt("action_id", actionId);
            } else {
                throw new DataTypeException("ACTION_ID necessary is needed");
            }
            //action参数，须为JSON格式
            if (object.has("action_param")) {
                String actionParam = object.getString("action_param");
                // The parsed object is discarded. This line only makes a string that is not a JSON
                // object throw, and the original string is then stored.
                new JSONObject(actionParam);
                object.putOpt("action_param", actionParam);
            }
        } catch (Exception e) {
            throw new DataTypeException(e.getMessage());
        }

        return object;
    }

    /**
     * Unlike checkServerInfo, a null argument is not replaced with an empty object.
     */
    public static JSONObject checkPayInfo(JSONObject params) {
        try {
            //商品id
            if (params.has("product_id")) {
                params.putOpt("product_id", params.getString("product_id"));
            }
            //商品名
            if (params.has("product_name")) {
                params.putOpt("product_name", params.getString("product_name"));
            }
            //商品描述
            if (params.has("product_desc")) {
                params.putOpt("product_desc", params.getString("product_desc"));
            }
            //支付金额
            if (params.has("pay_money")) {
                // pay_money is stored as a double, so a numeric string such as "6.00" is rewritten
                // as the number 6.0.
                params.putOpt("pay_money", params.getDouble("pay_money"));
            }

            //订单号
            if (params.has("order_id")) {
                params.putOpt("order_id", params.getString("order_id"));
            }

            //cp订单号
            if (params.has("cp_order_id")) {
                params.putOpt("cp_order_id", params.getString("cp_order_id"));
            }

        } catch (Exception e) {
            throw new DataTypeException(e.getMessage());
        }
        return params;
    }
    
    /**
     * 判断value是否与tattoo事件无关
     *
     * @return true, 如果value既不含onTattoo也不含ods_is_simulator_log; otherwise, false.
     */
    public static boolean isNotTattoo(@NonNull String value) {
        // A plain substring test on the whole value, so any text that mentions either name, such
        // as a serialized record, counts as tattoo-related.
        return !value.contains("onTattoo") && !value.contains("ods_is_simulator_log");
    }
}

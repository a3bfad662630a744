/*
 * Builds the shared map of device, app and SDK fields that is merged into every log payload,
 * filling it lazily on the first read. The map is a synchronized map and is filled under its own
 * lock, so writers go through getParams and wait for the fill to finish. putParam and putAllParams
 * add to or overwrite the filled map. LogKeys holds the field names, log table names and callback
 * names. SdkConstants holds the upload host and path settings and a seconds clock.
 */
package com.u2020.sdk.logging.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.u2020.sdk.env.Tattoo;
import com.u2020.sdk.logging.util.DeviceHashUtils;
import com.u2020.sdk.logging.util.DeviceInfo;
import com.u2020.sdk.logging.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 参数提供
 */
public class CommonParamProvider implements ParamSource {
    /**
     * Stays empty until the first getParams call, and that emptiness is the only marker of "not
     * yet filled"; a caller that cleared it would cause a full refill on the next read.
     */
    private final Map<String, Object> params = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public Map<String, Object> getParams() {
        // This lock-free fast path is valid because isEmpty on a synchronized map takes the map's
        // own lock.
        if (!params.isEmpty()) {
            return params;
        }
        // Locks on the map object itself, the same monitor Collections.synchronizedMap uses for
        // its methods, so any concurrent put or get blocks until the fill is done.
        synchronized (params) {
            // Rechecked inside the lock so that a thread that waited here while another thread
            // filled the map returns that result instead of filling it again.
            if (!params.isEmpty()) {
                return params;
            }
            Logger.debug("init synchronized param");
            Context context = SdkCore.getContext();

            // Every value comes from SdkCore or DeviceInfo at fill time and is never refreshed
            // afterwards; remaining memory is the exception, added per payload in LogSendAction.
            params.put(LogKeys.GAME_ID_KEY, SdkCore.getAppId());
            params.put(LogKeys.EMPTY_KEY_ONE, DeviceInfo.getDeviceCode());
            params.put(LogKeys.DEVICE_ID_KEY, DeviceInfo.getDeviceId(context));
            params.put(LogKeys.DEVICE_HASH_KEY, DeviceHashUtils.getDeviceHash(context));
            params.put(LogKeys.APP_HASH_KEY, DeviceInfo.getAppHash(context));
            params.put(LogKeys.DEVICE_MODEL_KEY, DeviceInfo.getDeviceModel());
            params.put(LogKeys.DEVICE_BRAND_KEY, DeviceInfo.getDeviceBrand());
            params.put(LogKeys.SYSTEM_VERSION_KEY, DeviceInfo.getSystemVersion());
            params.put(LogKeys.SDK_INT_KEY, Build.VERSION.SDK_INT);
            // The root flag is stored as an int, 1 when Tattoo reports root and 0 otherwise.
            params.put(LogKeys.IS_ROOT_KEY, Tattoo.isRoot() ? 1 : 0);
            // Tattoo fills a fresh JSONObject, and two of its entries are copied out below; opt
            // returns null for a missing name, and a HashMap accepts that null.
            JSONObject envInfo = Tattoo.fillEnvInfo(new JSONObject());
            // Uses the same key as the device-code line above, so Tattoo's value replaces the one
            // from DeviceInfo.getDeviceCode.
            params.put(LogKeys.EMPTY_KEY_ONE, envInfo.opt(LogKeys.EMPTY_KEY_ONE));
            params.put(LogKeys.ROM_VERSION_KEY, envInfo.opt(LogKeys.EMPTY_KEY_TWO));
            params.put(LogKeys.BUILD_SERIAL_KEY, Tattoo.getBuildSerial(context));
            params.put(LogKeys.DENSITY_DPI_KEY, context.getResources().getDisplayMetrics().densityDpi);
            params.put(LogKeys.RESOLUTION_KEY, DeviceInfo.getResolution(context));
            params.put(LogKeys.MEMORY_KEY, DeviceInfo.getTotalMemory());
            params.put(LogKeys.CPU_NAME_KEY, DeviceInfo.getCpuName());
            params.put(LogKeys.CPU_COUNT_KEY, DeviceInfo.getCpuCount());
            params.put(LogKeys.CPU_MAX_FREQUENCY_KEY, DeviceInfo.getCpuMaxFrequency());
            params.put(LogKeys.DISK_SIZE_KEY, DeviceInfo.getDiskSize());
            params.put(LogKeys.REMAIN_DISK_SIZE_KEY, DeviceInfo.getRemainDiskSize());
            params.put(LogKeys.NETWORK_KEY, DeviceInfo.getNetworkType(context));
            params.put(LogKeys.PACKAGE_KEY, context.getPackageName());
            params.put(LogKeys.DISPLAY_NAME_KEY, DeviceInfo.getDisplayName(context));
            // App and SDK versions are stored as strings, so the SDK version appears as "7" and
            // not the int 7.
            params.put(LogKeys.APP_VERSION_KEY, String.valueOf(DeviceInfo.getAppVersion(context)));
            params.put(LogKeys.APP_NAME_KEY, DeviceInfo.getAppName(context));
            params.put(LogKeys.SDK_VERSION_KEY, String.valueOf(7));
            params.put(LogKeys.SDK_NAME_KEY, "ComberLog_1.1.6");
            params.put(LogKeys.PLATFORM_KEY, SdkCore.getPlatform());
            params.put(LogKeys.CHANNEL_ID_KEY, SdkCore.getChannelId());
            params.put(LogKeys.AGENT_ID_KEY, SdkCore.getAgent());
            params.put(LogKeys.SITE_ID_KEY, SdkCore.getSite());

            String mediaSiteId = SdkCore.getMediaSiteId();
            // The media site id is added only when non-empty, so the key can be absent;
            // LogSendAction also adds it per payload when it is non-null.
            if (!TextUtils.isEmpty(mediaSiteId)) {
                params.put(LogKeys.MEDIA_SITE_ID_KEY, mediaSiteId);
            }
        }
        // Returns the live map rather than a copy, so callers that change it change what every
        // later payload receives.
        return params;
    }

    @Override
    public void putParam(String key, Object value) {
        Logger.debug("add synchronized param");
        // Goes through getParams so the defaults are filled first; putting straight into an empty
        // map would make it non-empty and skip the fill for good.
        getParams().put(key, value);
    }

    @Override
    public void putAllParams(Map<String, Object> map) {
        // Keys in the given map overwrite any default field of the same name.
        getParams().putAll(map);
    }

    /**
     * Holds the string constants shared by the SDK: application setting names, log table names,
     * callback names and the payload field names.
     */
    public final static class LogKeys {

        public final static String COMBER_APP_ID_KEY = "COMBER_APP_ID";
        public final static String COMBER_APP_KEY_KEY = "COMBER_APP_KEY";
        public final static String COMBER_APP_SECRET_KEY = "COMBER_APP_SECRET";

        public final static String ODS_DEVICE_ACTION_TABLE = "ods_device_action_log";
        public final static String ODS_SIMULATOR_TABLE = "ods_is_simulator_log";
        public final static String ODS_UID_REG_TABLE = "ods_uid_reg_log";
        public final static String ODS_UID_LOGIN_TABLE = "ods_uid_login_log";
        public final static String ODS_HEARTBEAT_TABLE = "ods_sdk_heartbeat_log";
        public final static String ODS_GAME_BEHAVIOR_TABLE = "ods_game_behavior_log";
        public final static String ODS_USER_INFO_TABLE = "ods_user_info_log";
        public final static String ODS_PAY_ORDER_TABLE = "ods_pay_order_log";
        public final static String ODS_SDK_STEP_TABLE = "ods_sdk_step_log";
        public final static String ODS_PLATFORM_CUSTOM_TABLE = "ods_platform_custom_log";

        /**
         * Name of the field in an incoming payload that carries the log type; PayloadBuilder reads
         * it and then removes it from the payload.
         */
        public final static String COTTON_KEY = "_cotton";

        /**
         * Names of the callbacks named activate, tattoo and custom.
         */
        public final static String ON_ACTIVATE_CALLBACK = "onActivate";
        public final static String ON_TATTOO_CALLBACK = "onTattoo";
        public final static String ON_CUSTOM_CALLBACK = "onCustom";

        /**
         * Names under which getParams and PayloadBuilder store fields in the payload.
         */
        public final static String GAME_ID_KEY = "game_id";
        public final static String EMPTY_KEY_ONE = "";
        public final static String DEVICE_ID_KEY = "device_id";
        public final static String DEVICE_HASH_KEY = "device_hash";
        public final static String APP_HASH_KEY = "app_hash";
        public final static String DEVICE_MODEL_KEY = "device_model";
        public final static String DEVICE_BRAND_KEY = "device_brand";
        public final static String SYSTEM_VERSION_KEY = "system_version";
        public final static String SDK_INT_KEY = "sdk_int";
        public final static String MAC_KEY = "mac";
        public final static String EMPTY_KEY_TWO = "";
        public final static String ROM_VERSION_KEY = "rom_version";
        public final static String EMPTY_KEY_THREE = "";
        public final static String IS_ROOT_KEY = "is_root";
        public final static String IS_SIMULATOR_KEY = "is_simulator";

        public final static String DENSITY_DPI_KEY = "density_dpi";
        public final static String RESOLUTION_KEY = "resolution";
        public final static String BUILD_SERIAL_KEY = "build_serial";
        public final static String MEMORY_KEY = "memory";
        public final static String REMAIN_MEMORY_KEY = "remain_memory";
        public final static String CPU_NAME_KEY = "cpu_name";
        public final static String CPU_COUNT_KEY = "cpu_count";
        public final static String CPU_MAX_FREQUENCY_KEY = "cpu_max_frequency";
        public final static String DISK_SIZE_KEY = "disk_size";
        public final static String REMAIN_DISK_SIZE_KEY = "remain_disk_size";
        public final static String NETWORK_KEY = "network";
        public final static String PACKAGE_KEY = "package";
        public final static String DISPLAY_NAME_KEY = "display_name";
        public final static String APP_NAME_KEY = "app_name";
        public final static String APP_VERSION_KEY = "app_version";
        public final static String SDK_NAME_KEY = "sdk_name";
        public final static String SDK_VERSION_KEY = "sdk_version";
        public final static String PLATFORM_KEY = "platform";
        public final static String CHANNEL_ID_KEY = "channel_id";
        public final static String AGENT_ID_KEY = "agent_id";
        public final static String SITE_ID_KEY = "site_id";
        public final static String OAID_KEY = "oaid";
        public final static String MEDIA_SITE_ID_KEY = "media_site_id";
        /**
         * A uid that parses as a long goes under uid; any other uid goes under uid_str instead.
         */
        public final static String UID_KEY = "uid";
        public final static String UID_STR_KEY = "uid_str";
        public final static String USER_NAME_KEY = "user_name";
        public final static String LOGIN_TIME_KEY = "login_time";
        public final static String REG_TIME_KEY = "reg_time";
        public final static String REG_TYPE_KEY = "reg_type";
        public final static String ACTION_TIME_KEY = "action_time";
        public final static String ACTION_ID_KEY = "action_id";
        public final static String PAY_TIME_KEY = "pay_time";
        public final static String PAY_MONEY_KEY = "pay_money";
        public final static String PRODUCT_ID_KEY = "product_id";
        public final static String PRODUCT_NAME_KEY = "product_name";
        public final static String PRODUCT_DESC_KEY = "product_desc";
        public final static String PAY_WAY_ID_KEY = "pay_way_id";
        public final static String ORDER_ID_KEY = "order_id";
        public final static String CP_ORDER_ID_KEY = "cp_order_id";
        public final static String ORDER_STATUS_ID_KEY = "order_status_id";
        public final static String REMARK_KEY = "remark";
        public final static String SDK_ACTION_ID_KEY = "sdk_action_id";
        public final static String SDK_ACTION_TIME_KEY = "sdk_action_time";
        public final static String CUSTOM_TYPE_KEY = "custom_type";
        public final static String ONLINE_TIME_KEY = "online_time";
        public final static String HEART_TOKEN_KEY = "heart_token";
        public final static String HEART_TIME_KEY = "heart_time";
        public final static String HEART_SEC_KEY = "heart_sec";
        public final static String IS_BACK_KEY = "is_back";

    }

    /**
     * 常量
     */
    public final static class SdkConstants {
        /**
         * Two integer levels, 1 and 2.
         */
        public final static int LEVEL_ONE = 1;
        public final static int LEVEL_TWO = 2;
        /**
         * 上报相关
         */
        public final static String HOST_PRIMARY = "logs-a.example";
        public final static String HOST_STANDBY = "logs-b.example";
        public final static String ENCRYPT_PATH = "encrypt_log.jsp";
        public final static String BATCH_ENCRYPT_PATH = "batch_encrypt_log.jsp";

        /**
         * Integer division drops the milliseconds, for example 12,345 ms gives 12 s.
         */
        public static synchronized long currentTimeSeconds() {
            return System.currentTimeMillis() / 1000;
        }

    }
}

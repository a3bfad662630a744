/*
 * Sends app events (activation, registration, login, checkout, payment, page lifecycle, permission
 * results, privacy and OAID) to three reporting SDKs: GDTAction/ActionUtils, TurboAgent and
 * BaiduAction. One shared instance is made on demand, and init brings up all three, each setting a
 * flag that the event methods check, so events sent before init are dropped for that SDK. Each
 * event method reaches a fixed subset of the SDKs, and same-named overloads can reach different
 * ones.
 */
package com.weldatra.open;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.weldatra.open.interfaces.LogHelper;
import com.weldatra.paysdk.utils.AssetsUtils;
import com.weldatra.paysdk.utils.MCPromoteUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class MCLogHelper implements LogHelper {

    private static MCLogHelper apiHelper;

    private MCLogHelper() {

    }

    public static MCLogHelper getInstance() {
        if (apiHelper == null) {
            apiHelper = new MCLogHelper();
        }
        return apiHelper;
    }

    /**
     * Each flag is set at the top of its init method, before the SDK call, and is never reset.
     */
    private boolean initedGDT = false;
    private boolean initedMonitor = false;
    private boolean initedBaiduAction = false;

    @Override
    public void init(Context context) {
        initGDT(context);
        initMonitor(context);
        initBaiduAction(context);
    }

    private void initGDT(Context context) {
        initedGDT = true;
        GDTAction.init(context, AssetsUtils.getInstance().getGdtId(context), AssetsUtils.getInstance().getGdtSecret(context));
    }

    private void initMonitor(Context context) {
        initedMonitor = true;
        String appId = AssetsUtils.getInstance().getMonitorId(context);
        String appName = AssetsUtils.getInstance().getMonitorAppName(context);
        String channel = new MCPromoteUtils().getPromoteId();
        TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(context)
                .setAppId(appId)
                .setAppName(appName)
                .setAppChannel(channel)
                .setEnableDebug(true)
                .build();
        // 初始化TurboAgent
        TurboAgent.init(turboConfig);
        // Runs after initedMonitor is set, so initialisation itself reports one app-activation
        // event to TurboAgent.
        activateLog();
    }

    private void initBaiduAction(Context context) {
        initedBaiduAction = true;

        String strBdId = AssetsUtils.getInstance().getBaiduId(context);
        // If the configured id is missing or not a number, parsing throws, the exception is only
        // printed, and 0 is passed to BaiduAction.init.
        long bdId = 0;
        try {
            bdId = Long.parseLong(strBdId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String bdSecret = AssetsUtils.getInstance().getBaiduSecret(context);
        BaiduAction.setPrintLog(true);
        BaiduAction.init(context, bdId, bdSecret);
        BaiduAction.setActivateInterval(context, 7);
        // Starts at 1, the value setPrivacyStatus(true) also sends, so uploading stays on until
        // setPrivacyStatus(false) passes -1.
        BaiduAction.setPrivacyStatus(1);
    }


    @Override
    public void activateLog() {
        if (initedMonitor) {
            TurboAgent.onAppActive();
        }
    }

    public void startAppLog() {
        if (initedGDT) {
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void registerLog(String registerType, boolean result) {
        // An empty or null registerType reports a Mobile registration with its result; a non-empty
        // one is logged as a plain action named by the type, without the result. TurboAgent and
        // BaiduAction only hear of successful registrations.
        if (initedGDT) {
            if (TextUtils.isEmpty(registerType)) {
                ActionUtils.onRegister("Mobile", result);
            } else {
                GDTAction.logAction(registerType);
            }
        }

        if (result) { // 注册成功记录日志
            if (initedMonitor) {
                TurboAgent.onRegister();
            }

            if (initedBaiduAction) {
                BaiduAction.logAction("REGISTER");
            }
        }

    }

    /**
     * Sends the amount to TurboAgent as is and to BaiduAction scaled by 1000 and rounded to a
     * long, e.g. 6.5 becomes 6500; GDTAction is not told.
     */
    @Override
    public void payLog(double payMoney) {
        if (initedMonitor) {
            TurboAgent.onPay(payMoney);
        }

        if (initedBaiduAction) {
            JSONObject purchaseExtra = new JSONObject();
            try {
                // Math.round instead of a cast keeps a product that lands a hair below a whole
                // number, as doubles can, from losing one unit.
                purchaseExtra.put("purchase_money", Math.round(payMoney * 1000));//交易金额，金额乘以1000后传输，例如：19.88元传输19880
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BaiduAction.logAction("PURCHASE", purchaseExtra);
        }
    }

    @Override
    public void gamePageResume(Activity activity) {
        if (initedMonitor) {
            TurboAgent.onPageResume(activity);
        }
    }

    @Override
    public void gamePagePause(Activity activity) {
        if (initedMonitor) {
            TurboAgent.onPagePause(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (initedBaiduAction) {
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setPrivacyStatus(boolean isUpload) {
        if (initedBaiduAction) {
            int privacyStatus = isUpload ? 1 : -1;
            BaiduAction.setPrivacyStatus(privacyStatus);
        }
    }

    @Override
    public void setOAID(boolean isSupported, IdSupplier idSupplier) {
        // Support is read from idSupplier.isSupported() itself, after a null supplier has been
        // skipped.
        if (idSupplier != null && idSupplier.isSupported()) {
            if (initedBaiduAction) {
                BaiduAction.setOaid(idSupplier.getOAID());
            }
        }
    }

    @Override
    public void createCharacter() {
        if (initedBaiduAction) {
        }
    }

    // 以下为广点通相关接口
    public static String LOGIN_TYPE_WX = "login_by_wx"; //微信登录
    public static String LOGIN_TYPE_QQ = "login_by_qq"; //QQ登录
    public static String LOGIN_TYPE_YK = "login_by_yk"; //游客登录
    public static String REGISTER_TYPE_WX = "register_by_wx"; //微信注册
    public static String REGISTER_TYPE_QQ = "register_by_qq"; //QQ注册
    public static String REGISTER_TYPE_YK = "register_by_yk"; //游客注册

    // 登录
    public void loginLog(String loginType, boolean result) {
        // An empty or null loginType falls back to Mobile; BaiduAction gets LOGIN whether or not
        // the login succeeded.
        if (initedGDT) {
            if (TextUtils.isEmpty(loginType)) {
                ActionUtils.onLogin("Mobile", result);
            } else {
                ActionUtils.onLogin(loginType, result);
            }
        }

        if (initedBaiduAction) {
            BaiduAction.logAction("LOGIN");
        }
    }

    // 预先支付
    public void previewPay(
            String orderId,
            String product,
            String currency,
            int value,
            boolean inAppPurchase,
            String payType,
            String description,
            boolean result
    ) {

        if (initedGDT) {
            // Every argument goes unchanged to ActionUtils.onCheckout; only this SDK receives
            // checkout events.
            ActionUtils.onCheckout(
                    orderId,
                    product,
                    currency,
                    value,
                    inAppPurchase,
                    payType,
                    description,
                    result
            );
        }
    }

    // 支付
    public void payLog(
            String orderId,
            String product,
            String currency,
            int value,
            String payType,
            String description,
            int amount,
            boolean result
    ) {
        // Unlike payLog(double), this overload reports only to ActionUtils.onPurchase and never
        // reaches TurboAgent or BaiduAction.
        if (initedGDT) {
            ActionUtils.onPurchase(
                    orderId,
                    product,
                    currency,
                    value,
                    payType,
                    description,
                    amount,
                    result
            );
        }
    }

    // 支付
    public void payLogSimple() {
        if (initedGDT) {
            GDTAction.logAction("PURCHASE");
        }
    }

    // 查看支付
    public void viewPaymentLog() {
        if (initedGDT) {
            GDTAction.logAction("onViewPayment");
        }
    }
}

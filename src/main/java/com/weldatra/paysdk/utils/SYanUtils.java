/*
 * Runs one-key phone login through the Shanyan SDK. setStyle configures the authorization dialog,
 * and openDialog shows it and stores the caller's callback in a static field. When the SDK reports
 * code 1000, the result's token is posted with game configuration to the server's
 * secret_free_login endpoint. The reply is Base64-decoded on the UI thread of the context, which
 * must be an Activity. decodeData then turns it into a UserLogin and hands it to the stored
 * callback. Because the callback is static, only the most recent openDialog caller receives
 * results.
 */
package com.weldatra.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bytedance.applog.GameReportHelper;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.weldatra.open.MCLogHelperFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.R;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.MyRequestUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 一键登陆类
 */

public class SYanUtils {

    /**
     * Set by openDialog and replaced on every call. It is read only in decodeData.
     */
    static SYLoginCallback callback;

    /**
     * 设置一键登陆页面Style
     *
     * @param context
     * @param cb      自定义控件接口
     */
    public static void setStyle(final Context context, ShanYanCustomInterface cb) {
        // Both agreement links are built from the gameurl configuration value. An empty value
        // gives relative paths such as "/mobile/user/protocol".
        String gameUrl = AssetsUtils.getInstance().getGameUrl(context);
        String protocolUrl = gameUrl + "/mobile/user/protocol";
        String privacyUrl = gameUrl + "/mobile/user/privacy";

        //自定义控件
        View customView = LayoutInflater.from(context).inflate(R.layout.textview_login_other_way, null);

        //设置授权页样式
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 300, 400, 0, 0, false)
                .setStatusBarHidden(true)//隐藏状态栏
                .setLogoHidden(true)//隐藏闪验logo
                .setNumFieldOffsetY(50)//设置手机号码栏的位置
                .setSloganOffsetY(90)//设置slogan的位置
                .setLogBtnOffsetY(120)//设置登陆按钮的位置
                .setLogoOffsetY(10)//设置logo的位置
                .setRelativeCustomView(customView, true, 10, 10, 10, 10, cb)
                .setAppPrivacyOne("用户协议", protocolUrl)
                .setAppPrivacyTwo("隐私政策", privacyUrl)
                .setPrivacyText("我已阅读并同意", "和", "和", "和", String.format("并授权%s获取本机号码", context.getString(R.string.app_name)))
                .build();
        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig, null);
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
    }

    /**
     * 调一键登录的接口
     */
    public static void openDialog(final Context context, SYLoginCallback callback, final OneKeyLoginListener oneKeyLoginListener) {
        // Stored before the dialog opens, so a reply from the server always reaches the latest
        // caller.
        SYanUtils.callback = callback;

        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Only code 1023 gets handling here, a no-SIM toast. Other status codes are
                // ignored.
                if (code == 1023) {
                    ToastUtil.show(context, "没有sim卡");
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // Code 1000 continues to the server login, and code 1011 is forwarded to the
                // caller's listener if there is one. Any other code is dropped.
                if (code == 1000) {
                    loginByOneKey(context, result);
                } else if (code == 1011) {
                    if (oneKeyLoginListener != null) {
                        oneKeyLoginListener.getOneKeyLoginStatus(code, result);
                    }
                }
            }
        });
    }

    /**
     * 一键登录
     *
     * @param result
     */
    private static void loginByOneKey(final Context context, String result) {
        // Takes the token from the SDK result; optString gives "" if it is absent. Posts the token
        // with the game id, Shanyan id and key, and promote id.
        AssetsUtils assetsUtils = AssetsUtils.getInstance();
        String gameUrl = assetsUtils.getGameUrl(context);
        String loginUrl = gameUrl + "/sdk/user/secret_free_login";

        String token;
        try {
            JSONObject jsonObject = new JSONObject(result);
            token = jsonObject.optString("token");
            // A fresh MCPromoteUtils rereads the META-INF resource on every login.
            String promoteId = new MCPromoteUtils().getPromoteId();
            Map<String, String> loginMap = new HashMap<>();
            loginMap.put("game_id", assetsUtils.getGameID(context));
            loginMap.put("token", token);
            loginMap.put("chuanglan_id", assetsUtils.getSYId(context));
            loginMap.put("chuanglan_key", assetsUtils.getSYKey(context));
            loginMap.put("promote_id", promoteId);

            MyRequestUtil.getInstance().postRequest(context, loginUrl, loginMap
                    , new MyRequestUtil.MyCallback() {
                        @Override
                        public void onSuccess(final String data) {
                            Log.i("SYanUtils", "thread name:" + Thread.currentThread().getName());
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
                                    try {
                                        // The server body is Base64 text. Decoding it yields UTF-8
                                        // JSON, which decodeData parses.
                                        String dataStr = new String(decoder.decode(data.getBytes()), "UTF-8");
                                        decodeData(dataStr);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

        } catch (JSONException e) {
            // If the SDK result is not valid JSON, no request is sent and the callback never
            // fires.
            e.printStackTrace();
        }
    }

    /**
     * Parses the decoded reply. A reply with a data object becomes a UserLogin with status "1",
     * account fields and a list of small accounts. Malformed JSON is only logged, and the callback
     * is not called.
     */
    private static void decodeData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A reply without a "data" object is a failed login, such as an expired token: the
            // callback gets a login with no status that carries the server's message.
            if (jsonObject.optJSONObject("data") == null) {
                UserLogin failed = new UserLogin();
                failed.setLoginMsg(jsonObject.optString("msg"));
                if (callback != null) {
                    callback.login(failed);
                }
                return;
            }
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            UserLogin login = new UserLogin();
            login.setLoginStatus("1");
            login.setLoginMsg(jsonObject.optString("msg"));
            login.setAccountUserId(jsonObjectData.optString("user_id"));
            String userName = jsonObjectData.optString("nickname");
            String password = jsonObjectData.optString("password");
            login.setUserName(userName);
            login.setPassword(password);
            login.setToken(jsonObjectData.optString("token"));
            login.setExtra_param(jsonObjectData.optString("extra_param"));
            // Defaults apply when the fields are missing: age_status becomes 0 and birthday
            // becomes "".
            login.setAgeStatus(jsonObjectData.optInt("age_status", 0));
            login.setBirthday(jsonObjectData.optString("birthday", ""));
            login.setIsOpenSmallAccount(jsonObjectData.optInt("is_open_small_account"));
            JSONArray jsonArraySmall = jsonObjectData.optJSONArray("small_list");

            int register = jsonObjectData.optInt("register");
            // Only register equal to 1 counts as a new account. It is reported to both the app log
            // helper and GameReportHelper under the "oneKey" method.
            if (register == 1) {
                MCLogHelperFactory.createHelper(null).registerLog("", true);
                GameReportHelper.onEventRegister("oneKey", true);
                Log.i("SYanUtils", "一键登录的注册事件");

            } else {
                Log.i("SYanUtils", "只是一键登录");
            }

            List<UserLogin.SmallAccountEntity> smallList = new ArrayList<>();
            // The null check in the loop condition makes a missing small_list give an empty list,
            // not skip setting it.
            for (int i = 0; jsonArraySmall != null && i < jsonArraySmall.length(); i++) {
                JSONObject jsonObjectSmall = (JSONObject) jsonArraySmall.get(i);

                UserLogin.SmallAccountEntity entity = new UserLogin.SmallAccountEntity();
                entity.setSmallNickname(jsonObjectSmall.optString("nickname"));
                entity.setSmallUserId(jsonObjectSmall.optString("small_id"));
                smallList.add(entity);
            }
            // The list is always set, possibly empty, so receivers never see it unset on a
            // successful login.
            login.setSmallAccountList(smallList);
            if (callback != null) {
                callback.login(login);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of a one-key login. A failed login comes with its message set and no
     * status.
     */
    public interface SYLoginCallback {
        void login(UserLogin login);
    }
}

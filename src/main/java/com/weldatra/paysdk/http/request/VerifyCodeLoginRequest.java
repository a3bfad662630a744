/*
 * Performs a verification-code login as an xUtils POST and reports the outcome to a Handler.
 * Cookies are shared through the static VerifyCodeCookisStore.cookieStore, which is installed
 * before the request and refreshed from the client after any successful HTTP response. A 200 reply
 * becomes a UserLogin with its small-account list, delivered with what -1. Server errors and parse
 * errors go out as what 2, and bad arguments or network failures as what 50.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description： 验证码登陆
 */
public class VerifyCodeLoginRequest {
    private static final String TAG = "VerifyCodeLoginRequest";
    /**
     * Stays null when the constructor receives null; noticeResult then drops its messages.
     */
    Handler mHandler;
    /**
     * Each request object owns its own HttpUtils, whose client cookie store is read back after a
     * response.
     */
    HttpUtils http = new HttpUtils();

    public VerifyCodeLoginRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    /**
     * 请求数据post方法
     * <p/>
     *
     * @param url 发送地址
     */
    public void loginPost(String url, RequestParams params) {
        // A null or empty url, or null params, is reported as what 50 before any network call is
        // made.
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(50, "参数错误");
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        // Installing the shared store before sending lets cookies set by earlier requests through
        // that store go out with this one.
        http.configCookieStore(VerifyCodeCookisStore.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String res = RequestUtil
                                .getResponse(responseInfo);
                        // The body holds the session token and password, so only its length is logged.
                        MCLog.e(TAG, "返回json长度：" + res.length());

                        // Runs before the code check, so cookies from non-200 replies are also
                        // saved into the static field for later requests.
                        VerifyCodeCookisStore.cookieStore = ((DefaultHttpClient) http
                                .getHttpClient())
                                .getCookieStore();

                        MCLog.e("设置cokisStore", (VerifyCodeCookisStore.cookieStore == null) + "");

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            // optInt yields 0 when code is missing or not numeric, which sends the
                            // reply to the else branch.
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                // getJSONObject throws JSONException when data is absent, so a 200
                                // reply without data is reported as what 2 by the catch below.
                                JSONObject data = jsonObject.getJSONObject("data");
                                UserLogin user = new UserLogin();
                                user.setLoginStatus("1");
                                user.setLoginMsg(jsonObject.optString("msg"));
                                user.setAccountUserId(data.optString("user_id"));

                                String name = data.optString("nickname");
                                String password = data.optString("password");

                                user.setUserName(name);
                                user.setPassword(password);

                                user.setToken(data.optString("token"));
                                user.setExtra_param(data.optString("extra_param"));

                                // When absent, age_status defaults to 0 and birthday to an empty
                                // string.
                                user.setAgeStatus(data.optInt("age_status", 0));
                                user.setBirthday(data.optString("birthday", ""));
                                user.setIsOpenSmallAccount(data.optInt("is_open_small_account"));
                                List<UserLogin.SmallAccountEntity> smallAccountList;
                                JSONArray smallArray = data.optJSONArray("small_list");
                                // The list is never null; it stays empty when small_list is
                                // missing or not an array.
                                smallAccountList = new ArrayList<UserLogin.SmallAccountEntity>();
                                if (smallArray != null) {
                                    for (int i = 0; i < smallArray.length(); i++) {
                                        // Each element must be a JSON object, since the cast
                                        // throws ClassCastException otherwise, and that exception
                                        // is not a JSONException.
                                        JSONObject smallAccToJson = (JSONObject) smallArray.get(i);

                                        UserLogin.SmallAccountEntity smallAcc = new UserLogin.SmallAccountEntity();
                                        smallAcc.setSmallNickname(smallAccToJson.optString("nickname"));
                                        smallAcc.setSmallUserId(smallAccToJson.optString("small_id"));
                                        smallAccountList.add(smallAcc);
                                    }
                                }
                                user.setSmallAccountList(smallAccountList);

                                // handleMessage is called directly, so the user is delivered
                                // synchronously on the callback's thread rather than queued like
                                // noticeResult's messages; what -1 marks success.
                                Message msg = mHandler.obtainMessage();
                                msg.what = -1;
                                msg.obj = user;
                                mHandler.handleMessage(msg);
                            } else {
                                String msg;
                                // The server's msg is preferred. An empty or missing msg falls
                                // back to MCErrorCodeUtils by code; for example, a reply with no
                                // code field looks up code 0.
                                if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    msg = jsonObject.optString("msg");
                                } else {
                                    msg = MCErrorCodeUtils.getErrorMsg(code);
                                }
                                MCLog.e(TAG, "msg:" + msg);
                                noticeResult(2, msg);
                            }
                        } catch (JSONException e) {
                            noticeResult(2, "解析验证码异常");
                            MCLog.e(TAG, "fun#post JSONException:" + e);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        MCLog.e(TAG, "onFailure" + msg);
                        // Transport failures use what 50, the same value as the argument check
                        // above.
                        noticeResult(50, "网络异常");
                    }
                });
    }

    /**
     * Builds a new Message and queues it with sendMessage, so the handler receives it
     * asynchronously on its looper.
     */
    private void noticeResult(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}

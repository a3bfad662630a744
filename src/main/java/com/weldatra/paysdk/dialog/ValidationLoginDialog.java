/*
 * Shows a login dialog where a user enters a phone number, requests an SMS code and signs in with
 * that code. The send-code button checks the number's format, disables itself and starts a
 * 60-second countdown before posting the code request. The login button checks the number and the
 * agreement toggle and passes a Geetest check. It then posts the login request, and the reply goes
 * to handleLoginResult for analytics, the LoginModel outcome and dismissal. Builder collects
 * listeners, stores the dismiss and login callbacks in static fields shared by every instance, and
 * shows the fragment under TAG.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.open.MCLogHelperFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.Geetest.GeetestManager;
import com.weldatra.paysdk.activity.MCHTransparencyActivity;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.bean.VerifyCode;
import com.weldatra.paysdk.callback.RefreshVerifyCode;
import com.weldatra.paysdk.callback.ValidationLoginCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.http.process.VerifyCodeLoginProgress;
import com.weldatra.paysdk.listener.OnMultiClickListener;
import com.weldatra.paysdk.utils.AssetsUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RegexUtils;
import com.weldatra.paysdk.utils.TextUtils;
import com.weldatra.paysdk.utils.WebViewUtil;
import com.u2020.sdk.logging.CottonHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Every resource id below is looked up by name through con. Builder.show sets it through the
 * Context constructor; a dialog the system re-creates takes its activity in onCreate.
 */
@SuppressLint("NewApi")
public class ValidationLoginDialog extends DialogFragment {

    public ValidationLoginDialog() {
    }

    /**
     * Builder.create uses this constructor; it sets only con, and the arguments and listeners are
     * applied afterwards through setArguments and the setm setters.
     */
    @SuppressLint("ValidFragment")
    public ValidationLoginDialog(Context con) {
        this.con = con;
    }

    /**
     * Copied in from the matching Builder fields by Builder.create through the setm setters.
     */
    private DialogInterface.OnKeyListener mDialogKeyListener;
    private View.OnClickListener mBackClick;
    private View.OnFocusChangeListener mFocusChangeListener;

    private HttpURLConnection conn;
    /**
     * Static, so the value from the most recent Builder.setLoginCallback applies to every dialog
     * instance, not only the one that Builder shows.
     */
    private static ValidationLoginCallback mLoginCallback;
    /**
     * Static and package-visible, so Builder.setDismissListener replaces it for all instances; the
     * login reply handler invokes it after handleLoginResult.
     */
    static DismissCallback dismissCallback;

    private static final String TAG = "ValidationLoginDialog";

    /**
     * Message codes for uiHandler; LOAD_FAIL is also the what value the login reply handler acts
     * on.
     */
    private static final int LOAD_FAIL = -1;
    private static final int LOAD_SUCCESS = 1;

    EditText txtAccount;
    EditText txtMessage;
    Button btnRead;
    /**
     * Agreement-accepted flag; it starts true to match the selected drawable that onCreateView
     * puts on btnRead, and the login button refuses to proceed while it is false.
     */
    boolean isRead = true;

    /**
     * Written by getBitmap on the worker thread and read by uiHandler on the main thread once
     * LOAD_SUCCESS arrives.
     */
    private Bitmap bitmap;
    private ImageView logoImg;

    private Context con;

    /**
     * Read once when the fragment is constructed, so a logo URL changed in MCHConstant later is
     * not picked up by this instance.
     */
    private String path = MCHConstant.getInstance().getDownloadLogoUrl();

    TextView btnGetPhoneValidateMessage;


    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    if (logoImg != null && bitmap != null) {
                        logoImg.setImageBitmap(bitmap);
                    }
                    MCLog.w(TAG, "下载logo成功");
                    break;

                case LOAD_FAIL:
                    MCLog.w(TAG, "下载logo失败 ");
                    break;
            }
        }
    };

    /**
     * Counts 60 seconds in 1-second ticks while the send-code button is disabled. onTick divides
     * with integer math, so 59400 ms left shows 59s后重新发送; onFinish re-enables the button and
     * restores its label.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnGetPhoneValidateMessage.setText(String.format("%ss后重新发送", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            btnGetPhoneValidateMessage.setEnabled(true);
            btnGetPhoneValidateMessage.setText("发送验证码");
        }
    };

    RefreshVerifyCode refreshCode = new RefreshVerifyCode() {
        @Override
        public void showVerifyCode(VerifyCode verifyCode) {
        }
    };

    /**
     * Shared by btnRead, txt_mc_read and txt_mc_agreement. Any of them flips isRead, but a tap on
     * the agreement text then forces it back to true and opens the agreement page, so viewing the
     * terms leaves the box checked. The drawable is redrawn from the final value.
     */
    View.OnClickListener readClick = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            isRead = !isRead;
            if (MCHInflaterUtils.getIdByName(con, "id", "txt_mc_agreement") == v.getId()) {
                isRead = true;
                WebViewUtil.read(con, MCHConstant.getInstance().getUserAgreementUrl());
            }
            if (isRead) {
                btnRead.setBackgroundResource(MCHInflaterUtils.getIdByName(con, "drawable", "mch_common_btn_yixuan"));
            } else {
                btnRead.setBackgroundResource(MCHInflaterUtils.getIdByName(con, "drawable", "mch_common_btn_weixuan"));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler secondsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != btnGetPhoneValidateMessage) {
                if ("0".equals(msg.obj)) {
                    btnGetPhoneValidateMessage.setEnabled(true);
                    btnGetPhoneValidateMessage.setText("获取验证码");
                } else {
                    btnGetPhoneValidateMessage.setEnabled(false);
                    btnGetPhoneValidateMessage.setText((String) msg.obj);
                }
            }
        }
    };

    /**
     * Lets a caller react after a code-login reply has been handled; registered through
     * Builder.setDismissListener.
     */
    public interface DismissCallback {
        /*dialog销毁*/
        void onDismissListen();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because DialogFragment adds the returned view to its
        // dialog itself; every id comes from getIdByName, so con must already be non-null here.
        View view = inflater.inflate(MCHInflaterUtils.getIdByName(con, "layout", "mch_dialog_validation_login"), container, false);
        txtAccount = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "edt_mc_phone_login_account"));
        txtMessage = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "edt_mc_platform_login_validation"));
        btnRead = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "btn_mc_read"));
        btnRead.setBackgroundResource(MCHInflaterUtils.getIdByName(con, "drawable", "mch_common_btn_yixuan"));
        btnRead.setOnClickListener(readClick);
        view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "txt_mc_read")).setOnClickListener(readClick);
        TextView txtAgreement = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "txt_mc_agreement"));
        txtAgreement.setOnClickListener(readClick);
        Button btnLogin = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "btn_mc_platform_login"));
        btnLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Only emptiness after trimming is checked here. The stricter
                // RegexUtils.isMobileSimple check belongs to the send-code button, and the SMS
                // code field is not checked locally at all.
                if (txtAccount.getText().toString().trim().equals("")) {
                    Toast.makeText(con, "手机号码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isRead) {
                    ToastUtil.show(con, "请阅读并同意用户注册协议");
                    return;
                }
                // The login request is sent only from the Geetest success callback, so a failed or
                // abandoned check sends nothing.
                GeetestManager.getInstance().startCheck(new GeetestManager.GeetestResult() {
                    @Override
                    public void success() {
                        VerifyCodeLoginProgress progress = new VerifyCodeLoginProgress();
                        // The fields are read when the check succeeds rather than when the button
                        // was tapped, and the account is sent untrimmed.
                        String account = txtAccount.getText().toString();
                        String verify = txtMessage.getText().toString();
                        progress.setParams(
                                account,
                                SdkDomain.getInstance().getChannelId(),
                                verify,
                                AssetsUtils.getInstance().getGameID(con)
                        );
                        // The handler is bound to con's main looper, so the reply and the view and
                        // LoginModel work in handleLoginResult run on the UI thread.
                        progress.post(new Handler(con.getMainLooper()) {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // Only a reply whose what equals LOAD_FAIL (-1) is treated as
                                // carrying a UserLogin in obj; a reply with any other what is
                                // ignored and leaves the dialog open.
                                if (msg.what == LOAD_FAIL) {
                                    UserLogin login = (UserLogin) msg.obj;
                                    handleLoginResult(login);
                                    // Runs after handleLoginResult has already called dismiss.
                                    if (dismissCallback != null) {
                                        dismissCallback.onDismissListen();
                                    }
                                }
                            }
                        });
                    }
                });
           }
        });

        //无账号注册
        TextView tvNoAccount = view.findViewById(MCHInflaterUtils.getIdByName(con,"id","tv_mch_login_no_account"));
        tvNoAccount.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // No FLAG_ACTIVITY_NEW_TASK is added, so con is expected to be an Activity here.
                Intent intent = new Intent(con, MCHTransparencyActivity.class);
                con.startActivity(intent);
                ValidationLoginDialog.this.dismiss();
            }
        });

        btnGetPhoneValidateMessage = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "iv_mch_login_validation"));
        btnGetPhoneValidateMessage.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                final String account = txtAccount.getText().toString();
                // Rejects an empty or malformed number before any request is made, so the button
                // stays enabled and no countdown starts.
                if (TextUtils.isEmpty(account) || !RegexUtils.isMobileSimple(account)) {
                    ToastUtil.show(con, "请输入正确的手机号");
                    return;
                }

                // The button is disabled and the countdown started before the request returns, so
                // even a failed request keeps it disabled until onFinish unless reSendValidateCode
                // re-enables it.
                v.setEnabled(false);
                countDownTimer.start();
                VerificationCodeProcess process = new VerificationCodeProcess();
                process.setReg("5");
                // The same number is sent as both account and phone.
                process.setAccount(account);
                process.setPhone(account);
                process.post(new Handler(con.getMainLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        // A what of 5 gives no feedback; any other reply is expected to carry a
                        // String message in obj, which is shown as a toast.
                        if (msg.what == 5) {

                        } else {
                            ToastUtil.show(con, (String) msg.obj);
                        }
                    }
                });
            }
        });

        // Back presses and outside touches cannot close the dialog; it closes only through
        // handleLoginResult or the no-account link.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise keep writing to btnGetPhoneValidateMessage
        // after the fragment is destroyed.
        countDownTimer.cancel();
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    public void setmBackClick(View.OnClickListener mBackClick) {
        this.mBackClick = mBackClick;
    }

    public void setmOnFocusChangeListener(View.OnFocusChangeListener mFocusChangeListener) {
        this.mFocusChangeListener = mFocusChangeListener;
    }

    /*重新获取发送验证码按钮状态*/
    public void reSendValidateCode() {
        // The null check covers calls made before onCreateView has found the view; countDownTimer
        // is not cancelled here.
        if (null != btnGetPhoneValidateMessage) {
            btnGetPhoneValidateMessage.setEnabled(true);
            btnGetPhoneValidateMessage.setText("获取验证码");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (con == null) {
            con = getActivity();
        }
        // setStyle has to run here, before the dialog is built, and its style id is looked up
        // through con, so con is filled in first.
        setStyle(STYLE_NO_FRAME, MCHInflaterUtils.getIdByName(con, "style", "mch_MCCustomDialog"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        // Sizing happens in onStart because getDialog() and its window exist only after the dialog
        // has been created.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Landscape scales both sides from the short edge: a 1920x1080 display gives a 918 by 950
        // window. Portrait scales from the width: 1080x1920 gives 848 by 878 after the int cast
        // truncates.
        if (size.x >= size.y) {
            window.getAttributes().width = (int) (size.y * 0.85);
            window.getAttributes().height = (int) (size.y * 0.88);
        } else {
            window.getAttributes().width = (int) (size.x * 0.786);
            window.getAttributes().height = (int) (size.x * 0.8138);
        }
        // The attributes are changed before super.onStart, which is where DialogFragment shows the
        // dialog.
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    private void addLogo(View view) {
        // The view lookup stays on the calling thread; only the download moves to the new thread.
        logoImg = view.findViewById(MCHInflaterUtils.getIdByName(con, "id", "mch_iv_log"));
        // Network access runs off the main thread. The result reaches the UI only through
        // uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBitmap();
            }
        }).start();
    }


    /**
     * Runs on a worker thread and sends an HTTP GET to path. A 200 reply is decoded into bitmap
     * before LOAD_SUCCESS is posted. A malformed URL posts LOAD_FAIL, while a non-200 status or an
     * IOException posts nothing, so uiHandler hears nothing in those cases. The stream is closed
     * in finally whenever it was opened.
     */
    private void getBitmap() {
        InputStream inputStream = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                uiHandler.sendEmptyMessage(LOAD_SUCCESS);
            }
        } catch (MalformedURLException e) {
            uiHandler.sendEmptyMessage(LOAD_FAIL);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the login to Umeng as the __login event with the user id, to CottonHelper and to the
     * log helper, all before the status is checked, so a failed login is reported as well. A
     * loginStatus of exactly "1" calls loginSuccess; anything else, null included, calls
     * loginFail. The dialog is dismissed in both cases.
     */
    private void handleLoginResult(final UserLogin userLogin) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("userid", userLogin.getUserID());
        MobclickAgent.onEvent(con, "__login", eventParams);
        CottonHelper.onLogin(userLogin.getUserID(), userLogin.getUserName());
        MCLogHelperFactory.createHelper(null).loginLog(null, true);

        MCLog.w(TAG, "Account = " + userLogin.getUserName());
        if ("1".equals(userLogin.getLoginStatus())) {
            LoginModel.instance().loginSuccess(false, true, userLogin);
        } else {
            LoginModel.instance().loginFail();
        }
        this.dismiss();
    }

    /**
     * Instance listeners wait here until create copies them into the fragment, while
     * setLoginCallback and setDismissListener write the dialog's static fields at once and affect
     * every instance even if show is never called.
     */
    public static class Builder {
        private Bundle bundle;
        private DialogInterface.OnKeyListener dialogKeyListener;
        private View.OnClickListener backClick;
        private View.OnFocusChangeListener focusChangeListener;
        private View.OnClickListener phoneCheckNumber;

        public Builder() {
            // Nothing is put into this Bundle in this class; create sets it as the fragment's
            // arguments.
            bundle = new Bundle();
        }

        public Builder setDialogKeyListener(
                DialogInterface.OnKeyListener mDialogKeyListener) {
            this.dialogKeyListener = mDialogKeyListener;
            return this;
        }

        public Builder setBackdClick(View.OnClickListener back) {
            this.backClick = back;
            return this;
        }

        /**
         * 设置onLogin回调
         */
        public Builder setLoginCallback(ValidationLoginCallback callback){
            mLoginCallback = callback;
            return this;
        }

        public Builder setOnFocusChangeListener(
                View.OnFocusChangeListener mFocusChangeListener) {
            this.focusChangeListener = mFocusChangeListener;
            return this;
        }

        /*获取验证码点击按钮*/
        public void setPhoneCheckNumber(View.OnClickListener back) {
            this.phoneCheckNumber = back;
        }

        /*对话框销毁时回调， 外界可以在这个回调里面处理特殊需求*/
        public void setDismissListener(DismissCallback callback) {
            dismissCallback = callback;
        }

        private ValidationLoginDialog create(Context context) {
            ValidationLoginDialog fragment = new ValidationLoginDialog(context);
            // setArguments is called before show, while the fragment is not yet attached, as the
            // framework requires.
            fragment.setArguments(bundle);
            fragment.setmDialogKeyListener(dialogKeyListener);
            fragment.setmBackClick(backClick);
            fragment.setmOnFocusChangeListener(focusChangeListener);
            return fragment;
        }

        public ValidationLoginDialog show(Context con, FragmentManager fm) {
            // A null manager gives a null return and nothing is shown, so callers must check the
            // result.
            if (fm == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            ValidationLoginDialog dialog = create(con);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            // Adds the dialog through fm with TAG as its tag; con passed to create becomes the
            // Context for every resource lookup in the dialog.
            dialog.show(fm, TAG);
            return dialog;
        }
    }

}

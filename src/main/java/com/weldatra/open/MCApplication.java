/*
 * Application entry point that, on process start, brings up the logging helper, the one-key login
 * SDK and the MCApi integrations in that order, then publishes itself through a static accessor.
 * The one-key login outcome is written to Constant.syInitSuccess rather than returned.
 */
package com.weldatra.open;

import android.app.Application;
import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.AssetsUtils;

public class MCApplication extends Application {

    /**
     * Assigned only at the end of onCreate, so getContext() returns null before then, including
     * during every initialisation call above it.
     */
    private static MCApplication context;

    public static MCApplication getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化LogUtil
        initMyLogUtil(this);
        // 初始化闪验SDK
        initSYan();
        // 初始化相关的application
        MCApiFactory.getMCApi().initApplication(this);
        MCApiFactory.getMCApi().initUmeng(this);
        MCApiFactory.getMCApi().initZhongxu(this);

        context = this;
    }

    // 初始化LogUtil
    private void initMyLogUtil(Context context) {
        MCLogHelperFactory.createHelper(context);
    }

    // 初始化闪验SDK
    private void initSYan() {
        String syId = AssetsUtils.getInstance().getSYId(this);
        // Constant.syInitSuccess becomes true only when the init callback and the nested
        // getPhoneInfo callback both report code 1022; any other code at either stage writes
        // false, and the flag is written only inside these callbacks.
        OneKeyLoginManager.getInstance().init(this, syId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (code == 1022) {
                    // 预取号
                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                        @Override
                        public void getPhoneInfoStatus(int code, String result) {
                            if (code == 1022) {
                                Constant.syInitSuccess = true;
                            } else {
                                Constant.syInitSuccess = false;
                            }
                        }
                    });
                } else {
                    Constant.syInitSuccess = false;
                }
            }
        });
    }


}

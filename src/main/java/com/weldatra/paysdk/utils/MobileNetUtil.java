/*
 * Reports whether mobile data is on by calling ConnectivityManager's non-public
 * getMobileDataEnabled method on the given manager through reflection.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Description : 移动网络是否开启类
 */

public class MobileNetUtil {
    /**
     * 判断移动网络是否打开
     *
     * @param context
     * @return true or false
     */
    public static boolean isMobileEnabled(Context context, ConnectivityManager connectivityManager) {
        try {
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            // 私有的方法，需要访问权限
            getMobileDataEnabledMethod.setAccessible(true);
            return (boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure returns true, so callers cannot tell a failure apart from enabled
        // data.
        return true;
    }
}

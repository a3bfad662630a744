/*
 * Holds one process-wide current user: loginSuccess stores it, loginFail clears it, and the
 * package-private getUser lets the other bean classes read it.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.paysdk.entity.UserLogin;

/**
 * Keeps the logged-in user (null when nobody is logged in).
 */
public class LoginModel {
    private static final LoginModel instance = new LoginModel();
    private UserLogin user;

    public static LoginModel instance() {
        return instance;
    }

    public void loginSuccess(boolean isRegister, boolean isSave, UserLogin userLogin) {
        // Each success replaces any user kept before.
        user = userLogin;
    }

    public void loginFail() {
        user = null;
    }

    UserLogin getUser() {
        return user;
    }
}

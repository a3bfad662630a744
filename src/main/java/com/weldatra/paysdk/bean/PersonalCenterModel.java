package com.weldatra.paysdk.bean;

import com.weldatra.paysdk.entity.UserLogin;

/**
 * The logged-in user's data, as the account requests read it.
 */
public class PersonalCenterModel {
    private static final PersonalCenterModel instance = new PersonalCenterModel();

    public static PersonalCenterModel getInstance() {
        return instance;
    }

    /**
     * The kept user's id, or null when nobody is logged in.
     */
    public String getUserId() {
        UserLogin user = LoginModel.instance().getUser();
        return user == null ? null : user.getUserID();
    }
}

/*
 * Data holder for one login answer; Lombok's @Setter makes a setter for every field, but only four
 * fields have getters written here, so the rest can be set but are not read in this class.
 */
package com.weldatra.paysdk.entity;

import java.util.List;

import lombok.Setter;

/**
 * A logged-in user as the login answers describe it.
 */
@Setter
public class UserLogin {
    private String loginStatus;
    private String loginMsg;
    /** The user id: set by setAccountUserId, read by getUserID. */
    private String accountUserId;
    private String userName;
    private String password;
    private String token;
    private String extra_param;
    private int ageStatus;
    private String birthday;
    private int isOpenSmallAccount;
    private List<SmallAccountEntity> smallAccountList;

    public String getUserID() {
        return accountUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getLoginMsg() {
        return loginMsg;
    }

    /**
     * The nested entries get Lombok setters for both fields as well.
     */
    @Setter
    public static class SmallAccountEntity {
        private String smallNickname;
        private String smallUserId;
    }
}

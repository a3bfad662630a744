/*
 * Keeps one host string and builds each endpoint by adding a fixed path to it, so setHost changes
 * every address at once.
 */
package com.weldatra.paysdk.config;

/**
 * Platform server addresses, all built from the game's gameurl (setHost).
 */
public class MCHConstant {
    private static final MCHConstant instance = new MCHConstant();
    private String host = "";

    public static MCHConstant getInstance() {
        return instance;
    }

    public void setHost(String gameUrl) {
        // null is stored as "" so the getters never start with "null"; the url is used as given,
        // so "h/" gives "h//sdk/" from getIpAddress.
        host = gameUrl == null ? "" : gameUrl;
    }

    /** Ends with "/": callers append the path. */
    public String getIpAddress() {
        return host + "/sdk/";
    }

    public String getDownloadLogoUrl() {
        return host + "/sdk/logo.png";
    }

    public String getUserAgreementUrl() {
        return host + "/mobile/user/protocol";
    }

    public String getSendSmsCode() {
        return host + "/sdk/user/send_sms";
    }

    public String getSmsCodeLogin() {
        return host + "/sdk/user/sms_login";
    }

    public String getUserSign() {
        return host + "/sdk/user/sign_in";
    }

    public String getSignDet() {
        return host + "/sdk/user/sign_detail";
    }

    public String getTiXian() {
        return host + "/sdk/user/withdraw";
    }

    public String getShare() {
        return host + "/sdk/user/share";
    }

    public String getJFDHJL() {
        return host + "/sdk/point/exchange_record";
    }

    public String getRealNameStatus() {
        return host + "/sdk/user/real_name_status";
    }

    public String getCheckMailCode() {
        return host + "/sdk/user/check_mail_code";
    }
}

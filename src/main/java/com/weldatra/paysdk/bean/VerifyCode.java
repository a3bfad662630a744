package com.weldatra.paysdk.bean;

/**
 * A picture verify code (shown through RefreshVerifyCode).
 */
public class VerifyCode {
}

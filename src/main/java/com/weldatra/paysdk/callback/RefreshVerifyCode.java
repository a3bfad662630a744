/*
 * Receives each new VerifyCode that is to be shown.
 */
package com.weldatra.paysdk.callback;

import com.weldatra.paysdk.bean.VerifyCode;

public interface RefreshVerifyCode {
    void showVerifyCode(VerifyCode verifyCode);
}

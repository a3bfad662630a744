/*
 * Refreshes SdkCore's device id, replaces the shared param source with a new empty provider, and
 * adds oaid when set, which fills the provider's defaults immediately.
 */
package com.u2020.sdk.logging.upload;

import android.text.TextUtils;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.util.DeviceInfo;

public class OaidUploadTask implements Runnable {

    @Override
    public void run() {
        SdkCore.deviceId = DeviceInfo.getDeviceId(SdkCore.getContext());
        CommonParamProvider paramSource = new CommonParamProvider();
        SdkCore.setParamSource(paramSource);
        if (!TextUtils.isEmpty(SdkCore.oaid)) {
            paramSource.putParam(
                    CommonParamProvider.LogKeys.OAID_KEY,
                    SdkCore.oaid
            );
        }
    }
}

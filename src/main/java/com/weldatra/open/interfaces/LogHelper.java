/*
 * Contract for an event-reporting helper: init once with a Context, then report activation,
 * registration, payment, page lifecycle, permission, privacy and OAID events; implementations
 * choose which backends receive each call.
 */
package com.weldatra.open.interfaces;

import android.app.Activity;
import android.content.Context;

import com.bun.miitmdid.interfaces.IdSupplier;

public interface LogHelper {

    void init(Context context);

    void activateLog();

    void registerLog(String registerType, boolean result);

    void payLog(double payMoney);

    void gamePageResume(Activity activity);

    void gamePagePause(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void setPrivacyStatus(boolean isUpload); // isUpload true 允许上传信息 false 不允许上传信息

    void setOAID(boolean isSupported, IdSupplier idSupplier);

    void createCharacter();
}

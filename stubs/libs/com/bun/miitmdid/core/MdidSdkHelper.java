// Stand-in for the MIIT device-id (OAID) service (not rebuilt): logs what it is given and hands out a stable
// UUID-form id made from ANDROID_ID (or the package name when there is none).
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    public static IdSupplier getIdSupplier(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = context.getPackageName();
        }
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + seed).getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "getIdSupplier(" + context.getPackageName() + ") -> supported, OAID " + oaid);
        return new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
    }
}

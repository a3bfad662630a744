// Stand-in for the Bytedance APK-channel reader (not rebuilt): logs the call; no channel is written into the
// APK here, so it answers "".
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

public class HumeSDK {
    private static final String TAG = "HumeSDK";

    public static String getChannel(Context context) {
        Log.i(TAG, "getChannel() -> \"\"");
        return "";
    }
}

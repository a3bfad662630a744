// Stand-in for the Umeng analytics service (not rebuilt): logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";

    public static void init(Context context, String appKey, String channel) {
        Log.i(TAG, "init(" + appKey + ", " + channel + ")");
    }
}

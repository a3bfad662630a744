// Stand-in for the Umeng analytics service (not rebuilt): logs what it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "onEvent(" + eventId + ", " + attributes + ")");
    }
}

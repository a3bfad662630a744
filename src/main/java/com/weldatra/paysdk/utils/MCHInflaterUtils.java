package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class MCHInflaterUtils {

    /** type is "id", "layout", "drawable", "style", ...; 0 when there is no such resource. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }
}

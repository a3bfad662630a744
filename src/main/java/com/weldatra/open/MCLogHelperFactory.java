/*
 * Returns the shared log helper, calling init with the given context only on the first call; later
 * contexts are ignored.
 */
package com.weldatra.open;

import android.content.Context;

public class MCLogHelperFactory {

    private static MCLogHelper apiHelper;

    public static MCLogHelper createHelper(Context context) {
        if (apiHelper == null) {
            apiHelper = MCLogHelper.getInstance();
            apiHelper.init(context);
        }
        return apiHelper;
    }


}

/*
 * Logs configuration changes at debug level and low-memory signals at info level; it changes no
 * SDK state.
 */
package com.u2020.sdk.logging.callback;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.u2020.sdk.logging.util.Logger;

public class ConfigChangeListener implements ComponentCallbacks {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("onConfigurationChanged " + newConfig);
    }

    @Override
    public void onLowMemory() {
        Logger.info("onLowMemory");
    }
}

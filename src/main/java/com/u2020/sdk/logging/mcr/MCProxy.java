/*
 * Exposes the SDK core's lifecycle callbacks object as an MCProxy, on which a
 * ComberLifecycleCallbacks can be set.
 */
package com.u2020.sdk.logging.mcr;

import android.support.annotation.Keep;
import com.u2020.sdk.logging.core.SdkCore;

@Keep
public class MCProxy extends ProxyBase {

    // Returns the proxy instance held by the SDK core
    @Keep
    public static MCProxy get() {
        // The cast throws ClassCastException if the core holds a different callbacks type.
        return (MCProxy) SdkCore.getLifecycleCallbacks();
    }

    @Override
    @Keep
    public void setComberLifecycleCallbacks(ComberLifecycleCallbacks comberLifecycleCallbacks) {
        // Replaces any earlier callbacks in the inherited field.
        this.comberLifecycleCallbacks = comberLifecycleCallbacks;
    }
}

/*
 * Asks the runtime for a garbage collection and then runs pending finalizers.
 */
package com.u2020.sdk.logging.util;

public enum GcTrigger {
    DEFAULT;

    public void runGc() {
        Runtime.getRuntime().gc();
        System.runFinalization();
    }
}

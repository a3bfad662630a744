package com.weldatra.paysdk.common;

public class Constant {

    /**
     * Set by the one-key login pre-fetch in MCApplication: true when it succeeded.
     */
    public static boolean syInitSuccess = false;
}

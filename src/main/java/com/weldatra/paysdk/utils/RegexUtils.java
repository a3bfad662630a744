/*
 * Checks the shape of a mobile number with one precompiled pattern. A null input gives false
 * rather than an exception.
 */
package com.weldatra.paysdk.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    /** 11 digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}

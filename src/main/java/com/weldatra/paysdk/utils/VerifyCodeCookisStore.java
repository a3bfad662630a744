package com.weldatra.paysdk.utils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Cookies shared by the platform requests.
 */
public class VerifyCodeCookisStore {
    public static CookieStore cookieStore = new BasicCookieStore();
}

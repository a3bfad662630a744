// Replacement for xUtils 2 HttpRequest: does the real work with HttpUtils, which maps the method to Apache HttpGet/HttpPost.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}

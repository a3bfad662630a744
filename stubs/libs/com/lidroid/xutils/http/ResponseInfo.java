// Replacement for xUtils 2 ResponseInfo: does the real work with the answer HttpUtils read (status and body).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}

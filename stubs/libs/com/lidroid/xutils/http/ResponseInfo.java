// Replacement for xUtils 2 ResponseInfo: does the real work with the answer body HttpUtils read.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}

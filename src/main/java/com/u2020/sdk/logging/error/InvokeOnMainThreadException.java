/*
 * Unchecked exception with a fixed message forbidding main-thread calls.
 */
package com.u2020.sdk.logging.error;

public class InvokeOnMainThreadException extends RuntimeException {
    public InvokeOnMainThreadException() {
        super("不能在主线程调用该方法");
    }
}

package com.u2020.sdk.logging;

/**
 * 接收 OAID 的回调。
 */
public interface OAIDObserver {
    void onOaid(String oaid);
}

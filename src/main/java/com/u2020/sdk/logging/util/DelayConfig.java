/*
 * Holds one int, fixed at construction, used as a delay or count setting.
 */
package com.u2020.sdk.logging.util;

/**
 * 一个延时/次数配置值。
 */
public final class DelayConfig {
    public final int value;

    public DelayConfig(int value) {
        this.value = value;
    }
}

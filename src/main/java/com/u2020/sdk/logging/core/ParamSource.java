/*
 * Contract for a mutable map of common parameters, read whole or written key by key.
 */
package com.u2020.sdk.logging.core;

import java.util.Map;

/**
 * 上报日志时合并的公共参数。
 */
public interface ParamSource {
    Map<String, Object> getParams();

    void putParam(String key, Object value);

    void putAllParams(Map<String, Object> map);
}

/*
 * Creates its value on the first get and returns that same object afterwards, using double-checked
 * locking on the holder; if create returns null, later gets call it again.
 */
package com.u2020.sdk.logging.util;

/**
 * 线程安全的懒加载单例。
 */
public abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}

/*
 * Hands every caller the same executor, created when the class loads.
 */
package com.u2020.sdk.logging.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK 共用的工作线程（单线程，任务按提交顺序执行）。
 */
public final class ExecutorHolder {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ComberWorker");
            // Daemon, so a queued or running task does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        }
    });

    private ExecutorHolder() {
    }

    public static ExecutorService get() {
        return EXECUTOR;
    }
}

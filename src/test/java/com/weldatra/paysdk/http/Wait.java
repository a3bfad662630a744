package com.weldatra.paysdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Bounded waits for answers that come back through the main looper. */
public final class Wait {

    /** Runs the main looper until done (at most 10 s). */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    public static void quiet() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A Handler keeping "what:obj" of each message. */
    public static class Inbox extends Handler {
        public final List<String> got = new ArrayList<>();

        public Inbox() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what + ":" + msg.obj);
        }
    }
}

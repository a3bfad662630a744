package com.weldatra.paysdk.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onMultiClick once for a burst of taps: a tap within MIN_INTERVAL ms of the last accepted
 * one is ignored.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;
    private long lastClick = -MIN_INTERVAL;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onMultiClick(v);
        }
    }
}

package com.braladex.fullholybibleniv;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink runnable on the UI thread every half second between start() and stop().
 */
final class ProgressIndicator implements Runnable {
    private static final long BLINK_INTERVAL = 500;

    /**
     * The main looper runs the blink on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;

    ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    void start() {
        // Removing first stops a second start() from running two loops at once.
        handler.removeCallbacks(this);
        handler.postDelayed(this, BLINK_INTERVAL);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        blink.run();
        // Rescheduling after each blink keeps the loop going until stop() removes it.
        handler.postDelayed(this, BLINK_INTERVAL);
    }
}

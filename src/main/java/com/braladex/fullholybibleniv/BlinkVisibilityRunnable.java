package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Toggles the visibility of the elapsed time view on each run, making it
 * blink.
 */
final class BlinkVisibilityRunnable implements Runnable {
    final Audio85739 activity;

    BlinkVisibilityRunnable(Audio85739 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped until the view exists. The flag alternates, so each run flips visible and
        // invisible, starting from its current value.
        if (activity.currentTimeView == null) {
            return;
        }
        if (activity.blinkOn) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        activity.blinkOn = !activity.blinkOn;
    }
}

package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Runnable for handling blinking of the current time display.
 */
final class BlinkRunnableVariant implements Runnable {
    final Audio85702 audio;

    /**
     * Shift the display of the current time between visible and invisible mode.
     */
    public void run() {
        if (audio.currentTimeView != null) {
            // The flag alternates on each run, so successive runs show and hide the time.
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }

    BlinkRunnableVariant(Audio85702 activity) {
        audio = activity;
    }
}

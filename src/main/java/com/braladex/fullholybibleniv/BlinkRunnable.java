package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Runnable to blink the busy indicator
 */
final class BlinkRunnable implements Runnable {

    final Audio85720 audio;

    BlinkRunnable(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void run() {
        // Flips blinkOn on each run; visible now means hidden next time, and the reverse.
        boolean showBusy = false;
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkOn) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.blinkOn)
                showBusy = true;
            this.audio.blinkOn = showBusy;
        }
    }
}

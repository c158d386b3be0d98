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
        // Flips blinkVisible on each run; visible now means hidden next time, and the reverse.
        boolean showBusy = false;
        if (this.audio.busyIndicator != null) {
            if (this.audio.blinkVisible) {
                this.audio.busyIndicator.setVisibility(View.VISIBLE);
            } else {
                this.audio.busyIndicator.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.blinkVisible)
                showBusy = true;
            this.audio.blinkVisible = showBusy;
        }
    }
}

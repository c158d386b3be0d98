/*
 * Toggles the visibility of audio's current-time view on each run: visible when blinkOn is set,
 * invisible otherwise. It then flips blinkOn so the next run shows the opposite state, and does
 * nothing while the view is null.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable17
implements Runnable {
    final Audio85697 audio;
    BlinkRunnable17(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkOn) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}

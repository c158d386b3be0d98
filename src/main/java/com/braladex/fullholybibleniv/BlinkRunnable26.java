/*
 * Toggles the current-time view once per run: it applies the visibility held in audio.blinkOn and
 * then flips that flag, so repeated runs make the view blink; a null view is skipped.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable26
implements Runnable {
    final Audio85718 audio;

    BlinkRunnable26(Audio85718 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkOn) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}

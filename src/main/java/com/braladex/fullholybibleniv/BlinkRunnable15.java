/*
 * Toggles the current-time label between visible and invisible on each run, producing a blink when
 * run repeatedly.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable15
implements Runnable {
    final Audio85686 audio;

    BlinkRunnable15(Audio85686 audio) {
        this.audio = audio;
    }

    public final void run() {
        // With no label, nothing changes and the flag is not flipped.
        if (this.audio.timeCurrent != null) {
            // Each call applies the flag and then flips it. Calls alternate between visible and
            // invisible.
            if (this.audio.blinkOn) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}

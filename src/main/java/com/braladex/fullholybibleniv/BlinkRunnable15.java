package com.braladex.fullholybibleniv;

/**
 * Toggles the current-time label between visible and invisible on each run, giving a blink.
 */
final class BlinkRunnable15
implements Runnable {
    final Audio85686 audio;

    BlinkRunnable15(Audio85686 audio85686) {
        this.audio = audio85686;
    }

    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkOn) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE.
                this.audio.timeCurrent.setVisibility(0);
            } else {
                this.audio.timeCurrent.setVisibility(4);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}

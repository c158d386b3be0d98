/*
 * Each run flips currentTimeView between visible and invisible, so repeated posts make the time
 * label blink.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
    final Audio85736 audio;

    BlinkRunnable9(Audio85736 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip makes the next run apply the opposite visibility. While the view is null,
            // blinkOn stays unchanged.
            audio.blinkOn = !audio.blinkOn;
        }
    }
}

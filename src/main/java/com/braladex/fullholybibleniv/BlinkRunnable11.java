package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Each run toggles the time label between visible and invisible. Invisible still reserves
 * the label's layout space.
 */
final class BlinkRunnable11 implements Runnable {
    final Audio85740 audio;

    BlinkRunnable11(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.blinkOn = !audio.blinkOn;
        }
    }
}

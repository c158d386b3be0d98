package com.braladex.fullholybibleniv;

/**
 * Each run toggles the time label between visible (0) and invisible (4). Invisible still reserves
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
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }

            audio.blinkOn = !audio.blinkOn;
        }
    }
}

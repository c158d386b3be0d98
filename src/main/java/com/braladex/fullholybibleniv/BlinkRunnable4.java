/*
 * Toggles the visibility of Audio85725's elapsed-time label once per run, keeping the phase
 * between runs in the player's blinkOn flag.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Blinks the elapsed-time label; each run flips its visibility between VISIBLE and INVISIBLE.
 */
final class BlinkRunnable4 implements Runnable {
    final Audio85725 player;
    
    BlinkRunnable4(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no view there is nothing to toggle, so blinkOn also stays as it was.
        if (this.player.currentTimeView != null) {
            if (this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.player.blinkOn = !this.player.blinkOn;
        }
    }
}

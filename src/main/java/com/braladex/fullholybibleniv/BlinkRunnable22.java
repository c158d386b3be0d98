/*
 * Toggles the visibility of Audio85726's current-time label on each run, using the player's
 * blinkOn flag as the shared state between runs.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Blinks the time label by flipping VISIBLE and INVISIBLE on each run.
 */
final class BlinkRunnable22 implements Runnable {
    final Audio85726 player;
    
    BlinkRunnable22(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Without a view nothing is toggled, and blinkOn keeps its value.
        if (this.player.currentTimeView != null) {
            // blinkOn names the state applied on this run. Flipping it afterwards makes the next
            // run apply the opposite.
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

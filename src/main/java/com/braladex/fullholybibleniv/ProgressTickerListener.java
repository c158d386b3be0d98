/*
 * Runnable for Audio85744 that applies the activity's blinkOn flag to currentTimeView and then
 * stores the opposite value. Since the flag lives on the activity, each run continues the same
 * blink phase.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Blinks the current-time view. Each run flips its visibility and toggles blinkOn.
 */
final class ProgressTickerListener implements java.lang.Runnable {

    final Audio85744 player;

    ProgressTickerListener(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        // nextState remains true unless blinkOn was true, so the value stored below is always
        // !blinkOn.
        boolean nextState = true;
        // With no view, the flag is not toggled.
        if(this.player.currentTimeView != null) {
            // When blinkOn is true the view is shown (VISIBLE); otherwise it is hidden
            // (INVISIBLE). The flag then flips for the next run.
            if(this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the view's space, so the layout does not jump
                // between runs.
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }

            if(this.player.blinkOn) {
                nextState = false;
            }

            // Example: blinkOn true shows the view and stores false, so the next run hides it.
            this.player.blinkOn = nextState;
        }
    }
}

package com.braladex.fullholybibleniv;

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
        boolean nextState = true;
        // With no view, the flag is not toggled.
        if(this.player.currentTimeView != null) {
            // When blinkOn is true the view is shown (VISIBLE, 0); otherwise it is hidden
            // (INVISIBLE, 4). The flag then flips for the next run.
            if(this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(0);
            }
            else {
                this.player.currentTimeView.setVisibility(4);
            }

            if(this.player.blinkOn) {
                nextState = false;
            }

            this.player.blinkOn = nextState;
        }
    }
}

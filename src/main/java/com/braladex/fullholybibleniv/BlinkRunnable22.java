package com.braladex.fullholybibleniv;

/**
 * Blinks the time label by flipping VISIBLE (0) and INVISIBLE (4) on each run.
 */
final class BlinkRunnable22 implements Runnable {
    final Audio85726 player;
    
    BlinkRunnable22(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(0);
            }
            else {
                this.player.currentTimeView.setVisibility(4);
            }
            // Toggling on every run produces the on/off blink.
            this.player.blinkOn = !this.player.blinkOn;
        }
    }
}

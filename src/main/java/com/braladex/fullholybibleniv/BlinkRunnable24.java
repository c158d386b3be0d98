package com.braladex.fullholybibleniv;

final class BlinkRunnable24 implements Runnable {
    final Audio85715 activity;

    BlinkRunnable24(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void run() {
        // Each run applies the current blinkOn flag, then inverts it, so repeated runs toggle
        // the view; 0 is VISIBLE and 4 is INVISIBLE.
        boolean visible = true;
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkOn) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio85715 audio85715 = this.activity;
            if (this.activity.blinkOn) {
                visible = false;
            }
            audio85715.blinkOn = visible;
        }
    }
}

package com.braladex.fullholybibleniv;

final class BlinkRunnable24 implements Runnable {
    final Audio85715 activity;

    BlinkRunnable24(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void run() {
        // Each run applies the current blinkVisible flag, then inverts it, so repeated runs toggle
        // the view; 0 is VISIBLE and 4 is INVISIBLE.
        boolean visible = true;
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(0);
            } else {
                this.activity.blinkView.setVisibility(4);
            }
            Audio85715 audio85715 = this.activity;
            if (this.activity.blinkVisible) {
                visible = false;
            }
            audio85715.blinkVisible = visible;
        }
    }
}

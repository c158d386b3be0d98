package com.braladex.fullholybibleniv;

final class BlinkRunnable12 implements Runnable {
    final Audio85678 activity;

    BlinkRunnable12(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        boolean nextVisible = true;
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(0);
            } else {
                this.activity.blinkView.setVisibility(4);
            }
            if (this.activity.blinkVisible) {
                nextVisible = false;
            }
            this.activity.blinkVisible = nextVisible;
        }
    }
}

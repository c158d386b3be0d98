/*
 * Each run flips the Audio85678 elapsed-time view between visible and invisible. When blinkOn is
 * true it shows the view and sets blinkOn false; when false it hides the view and sets it true. It
 * does not repost itself, and without a view nothing changes.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    final Audio85678 activity;

    BlinkRunnable12(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        boolean nextVisible = true;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.blinkOn) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (this.activity.blinkOn) {
                nextVisible = false;
            }
            this.activity.blinkOn = nextVisible;
        }
    }
}

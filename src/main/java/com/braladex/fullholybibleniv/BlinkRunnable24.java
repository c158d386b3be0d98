/*
 * Toggles the visibility of the activity's current time view on each run, showing it while blinkOn
 * is true and hiding it otherwise.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable24 implements Runnable {
    final Audio85715 activity;

    BlinkRunnable24(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void run() {
        // Each run applies the current blinkOn flag, then inverts it, so repeated runs toggle
        // the view.
        boolean visible = true;
        // With no time view, blinkOn is left unchanged, so the toggle resumes in the same phase
        // once a view exists.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkOn) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio85715 audio85715 = this.activity;
            if (this.activity.blinkOn) {
                // Example: blinkOn true shows the view and sets it to false; the next run hides
                // the view and sets it to true.
                visible = false;
            }
            audio85715.blinkOn = visible;
        }
    }
}

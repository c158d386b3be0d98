/*
 * Runnable for Audio85684 in which each run applies blinkOn to the time label's visibility and
 * then inverts the flag, so successive runs alternate.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

// Toggles the blinking view between visible and invisible.
final class BlinkTask implements Runnable {
    private final Audio85684 activity;

    BlinkTask(Audio85684 activity) { this.activity = activity; }

    @Override
    public final void run() {
        // While the label is null nothing happens, and blinkOn keeps its value.
        if (activity.timeCurrent != null) {
            if (activity.blinkOn) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
};

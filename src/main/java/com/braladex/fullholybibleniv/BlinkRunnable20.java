/*
 * Toggles the current-time view between visible and invisible on each run, picking the state from
 * the activity's blinkOn flag and then flipping the flag; nothing happens while the view is null.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable20 implements Runnable {
    BlinkRunnable20(final Audio85706 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }

    private final Audio85706 activity;
}

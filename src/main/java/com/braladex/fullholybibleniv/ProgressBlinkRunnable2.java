/*
 * Flips the current time view between visible and hidden on each run and does not post itself
 * again.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

class ProgressBlinkRunnable2 implements Runnable {
    
    private final Audio85742 activity;
    
    ProgressBlinkRunnable2(Audio85742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is read, so a run that shows the view makes the next
            // run hide it.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}

/*
 * Each run toggles the current-time view between visible and invisible, then flips blinkOn. The
 * run does nothing while the view is null, and it does not schedule itself again.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class Audio85743BlinkRunnable implements Runnable {
    final Audio85743 audio;

    Audio85743BlinkRunnable(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }
}

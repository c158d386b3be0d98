/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85715ShowTrackErrorRunnable implements Runnable {
    final Audio85715 activity;

    Audio85715ShowTrackErrorRunnable(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void run() {
        // removeDialog also drops the kept dialog instance, so the next showDialog(3) builds it
        // afresh.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

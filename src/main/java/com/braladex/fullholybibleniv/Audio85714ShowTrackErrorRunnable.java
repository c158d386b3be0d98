/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85714ShowTrackErrorRunnable implements Runnable {
    final Audio85714 activity;

    Audio85714ShowTrackErrorRunnable(Audio85714 audio85714) {
        this.activity = audio85714;
    }

    @Override
    public final void run() {
        // removeDialog also drops the kept dialog instance, so the next showDialog(3) builds it
        // afresh.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

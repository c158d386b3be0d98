/*
 * Runnable that closes dialog 3 on Audio85684 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85684ShowTrackInfoErrorTask implements Runnable {
    private final Audio85684 activity;

    Audio85684ShowTrackInfoErrorTask(final Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
};

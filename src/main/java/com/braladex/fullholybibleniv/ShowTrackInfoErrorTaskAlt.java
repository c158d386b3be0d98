/*
 * Runnable that closes dialog 3 on Audio85685 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class ShowTrackInfoErrorTaskAlt implements Runnable {
    private final Audio85685 activity;

    ShowTrackInfoErrorTaskAlt(final Audio85685 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
};

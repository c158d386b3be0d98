/*
 * Run when track info could not be fetched: removes the loading dialog 3 and shows a long toast
 * with the unable_to_get_track_info message.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class LegacyTrackInfoErrorTask implements Runnable {
    LegacyTrackInfoErrorTask(final Audio85705 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio85705 activity;
}

package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user that no track info could be
 * loaded.
 */
final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audio85738 activity;

    UnableToGetTrackInfoRunnable(Audio85738 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only the loading dialog is removed; the track info fields and the flag stay as they
        // were.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

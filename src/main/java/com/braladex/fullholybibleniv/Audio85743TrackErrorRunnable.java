/*
 * Removes the progress dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85743TrackErrorRunnable implements Runnable {
    final Audio85743 audio;

    Audio85743TrackErrorRunnable(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, using Audio85735 as the
 * Context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {
    final Audio85735 audio;

    TrackErrorToastRunnable(Audio85735 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

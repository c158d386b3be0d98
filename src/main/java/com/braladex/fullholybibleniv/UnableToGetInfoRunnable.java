/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * activity as its context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio85701 audio;

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    UnableToGetInfoRunnable(Audio85701 activity) {
        super();
        audio = activity;
    }
}

/*
 * Closes the loading dialog 3 and shows a long toast saying that track info could not be
 * retrieved.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Runnable to show track error and dismiss loading
 */
final class ShowTrackErrorRunnable implements Runnable {

    final Audio85720 audio;

    ShowTrackErrorRunnable(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

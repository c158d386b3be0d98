/*
 * Closes loading dialog 3 on an Audio85740 screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Audio85740 audio;

    TrackInfoErrorRunnable22(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes loading dialog 3 on an Audio85739 screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio85739 audio;

    TrackInfoErrorRunnable6(Audio85739 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

package com.braladex.fullholybibleniv;

import android.widget.Toast;

// Shows an error toast when the track info cannot be loaded
final class TrackErrorToastTask implements Runnable {
    final Audio85736 audio;

    TrackErrorToastTask(Audio85736 audio) {
        this.audio = audio;
    }

    public final void run() {
        // The loading dialog is closed first; the toast uses duration 1, the long length.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

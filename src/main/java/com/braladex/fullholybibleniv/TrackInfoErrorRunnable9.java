/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable9
implements Runnable {
    final Audio85686 audio;

    TrackInfoErrorRunnable9(Audio85686 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

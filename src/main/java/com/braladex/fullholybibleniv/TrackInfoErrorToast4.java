/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * screen as its context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorToast4
implements Runnable {
    final Audio85717 audio;

    TrackInfoErrorToast4(Audio85717 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

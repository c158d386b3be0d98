/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * screen as its context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorToast22
implements Runnable {
    final Audio85718 audio;

    TrackInfoErrorToast22(Audio85718 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

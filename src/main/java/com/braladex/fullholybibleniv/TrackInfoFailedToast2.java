/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using audio as
 * the context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoFailedToast2
implements Runnable {
    final Audio85697 audio;
    TrackInfoFailedToast2(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

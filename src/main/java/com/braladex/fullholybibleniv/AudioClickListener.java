/*
 * Any button click on the attached dialog clears showingTrackInfo on its Audio85735, whatever the
 * which value is.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioClickListener implements DialogInterface.OnClickListener {
    final Audio85735 audio;

    AudioClickListener(Audio85735 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

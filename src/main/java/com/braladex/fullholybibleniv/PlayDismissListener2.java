/*
 * Clears audio's showingTrackInfo flag when a dialog button is clicked. The which argument is
 * ignored, so every button has the same effect.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PlayDismissListener2
implements DialogInterface.OnClickListener {
    final Audio85697 audio;
    PlayDismissListener2(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}

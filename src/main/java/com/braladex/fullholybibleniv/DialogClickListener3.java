/*
 * Clears the track-info showing flag when any button of the track-info dialog is pressed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener3
implements DialogInterface.OnClickListener {
    final Audio85686 audio;

    DialogClickListener3(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}

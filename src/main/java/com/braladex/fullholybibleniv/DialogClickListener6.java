/*
 * Clears showingTrackInfo when any dialog button is pressed, whatever its index, so track info is
 * no longer recorded as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener6
implements DialogInterface.OnClickListener {
    final Audio85717 audio;

    DialogClickListener6(Audio85717 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

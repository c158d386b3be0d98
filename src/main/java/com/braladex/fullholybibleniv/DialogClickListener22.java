/*
 * Clears showingTrackInfo when any dialog button is pressed, whatever its index, so track info is
 * no longer recorded as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener22
implements DialogInterface.OnClickListener {
    final Audio85718 audio;

    DialogClickListener22(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

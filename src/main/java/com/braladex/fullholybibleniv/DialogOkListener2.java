/*
 * Clears showingTrackInfo on the Audio85739 screen for any click on the dialog it is attached to,
 * whatever button index arrives.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogOkListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio85739 audio;

    DialogOkListener2(Audio85739 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        audio.showingTrackInfo = false;
    }
}

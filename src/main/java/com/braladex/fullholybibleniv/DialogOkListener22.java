/*
 * Clears showingTrackInfo on the Audio85740 screen for any click on the dialog it is attached to,
 * whatever button index arrives.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogOkListener22 implements android.content.DialogInterface.OnClickListener {
    final Audio85740 audio;

    DialogOkListener22(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        audio.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo on the Audio85739 screen when the dialog it is attached to is cancelled,
 * matching what DialogOkListener2 does for a click.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener4 implements android.content.DialogInterface.OnCancelListener {
    final Audio85739 audio;

    DialogCancelListener4(Audio85739 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}

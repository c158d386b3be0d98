/*
 * Clears showingTrackInfo on the Audio85740 screen when the dialog it is attached to is cancelled,
 * matching what DialogOkListener22 does for a click.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener22 implements android.content.DialogInterface.OnCancelListener {
    final Audio85740 audio;

    DialogCancelListener22(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}

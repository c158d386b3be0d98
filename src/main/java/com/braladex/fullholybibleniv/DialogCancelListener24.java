/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer records track info
 * as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener24
implements DialogInterface.OnCancelListener {
    final Audio85718 audio;

    DialogCancelListener24(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

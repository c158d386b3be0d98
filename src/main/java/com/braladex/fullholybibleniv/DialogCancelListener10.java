/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer records track info
 * as showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener10
implements DialogInterface.OnCancelListener {
    final Audio85717 audio;

    DialogCancelListener10(Audio85717 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

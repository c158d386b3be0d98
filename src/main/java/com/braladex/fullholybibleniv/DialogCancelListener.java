package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that closes the track info dialog
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio85720 audio;

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Back-cancel clears the flag so the dialog is not restored as still open.
        this.audio.showingTrackInfo = false;
    }

    DialogCancelListener(final Audio85720 audioIn) {
        this.audio = audioIn;
    }
}

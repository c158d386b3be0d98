package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Dialog OK listener that closes the track info dialog
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

    final Audio85720 audio;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Pressing OK clears the flag so the dialog is not restored as still open.
        this.audio.showingTrackInfo = false;
    }

    DialogOkListener(final Audio85720 audioIn) {
        this.audio = audioIn;
    }
}

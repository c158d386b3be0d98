package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Resets the track info flag when the dialog is cancelled
final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final Audio85736 audio;

    PlayerCancelListener(Audio85736 audio) {
        this.audio = audio;
    }

    /**
     * The flag is cleared so the info dialog is not shown again.
     */
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

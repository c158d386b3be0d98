package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Resets the track info flag when a dialog button is clicked
final class PlayerClickListener implements DialogInterface.OnClickListener {
    final Audio85736 audio;

    PlayerClickListener(Audio85736 audio) {
        this.audio = audio;
    }

    /**
     * Every button clears the flag, the same as cancel.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the showing flag so it is not shown again.
 */
final class AudioCancelListener2 implements DialogInterface.OnCancelListener {
    final AudioActivity audio;

    AudioCancelListener2(AudioActivity audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo on the Audio85735
 * instance it was built with.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio85735 audio;

    AudioCancelListener2(Audio85735 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

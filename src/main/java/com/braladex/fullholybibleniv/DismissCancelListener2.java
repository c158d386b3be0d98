/*
 * Clears the track-info showing flag when the track-info dialog is cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DismissCancelListener2
implements DialogInterface.OnCancelListener {
    final Audio85686 audio;

    DismissCancelListener2(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Clears audio's showingTrackInfo flag when the dialog is cancelled, for example by the back key,
 * and changes nothing else.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PlayCancelListener
implements DialogInterface.OnCancelListener {
    final Audio85696 audio;
    PlayCancelListener(Audio85696 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

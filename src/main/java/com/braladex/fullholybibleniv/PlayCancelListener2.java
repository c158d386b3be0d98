/*
 * Clears audio's showingTrackInfo flag when the dialog is cancelled, for example by the back key,
 * and changes nothing else.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PlayCancelListener2
implements DialogInterface.OnCancelListener {
    final Audio85697 audio;
    PlayCancelListener2(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

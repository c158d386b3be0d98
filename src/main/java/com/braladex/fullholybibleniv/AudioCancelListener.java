/*
 * Cancelling the track-info dialog of Audio85723 clears its showingTrackInfo flag.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioCancelListener implements DialogInterface.OnCancelListener {

    final Audio85723 player;

    AudioCancelListener(Audio85723 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Cancelling the track-info dialog clears showingTrackInfo, the flag that
 * Audio85744TrackLoadCallback sets just before it shows dialog 2.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85744TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio85744 player;

    Audio85744TrackInfoCancelListener(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

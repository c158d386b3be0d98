/*
 * On the dialog's positive button, clears the Audio85744 player's showingTrackInfo flag, which
 * TrackLoadFailureRunnable sets true before showing dialog 2.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class TrackInfoPositiveListener implements DialogInterface.OnClickListener {

    final Audio85744 player;

    TrackInfoPositiveListener(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, matching the true that
 * TrackLoadCallback sets before showing it.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio85726 player;
    
    TrackInfoCancelListener(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}

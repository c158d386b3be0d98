/*
 * Sets Audio85725's showingTrackInfo flag to false when any button of its dialog is clicked; the
 * button index is not checked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio85725 player;
    
    DialogClickListener(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Clears the player's showingTrackInfo flag when any button of the dialog carrying this listener
 * is clicked, whichever button it was.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85681ClickFlagListener implements DialogInterface.OnClickListener {

    final Audio85681 player;

    Audio85681ClickFlagListener(Audio85681 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

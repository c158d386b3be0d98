/*
 * Clears the player's showingTrackInfo flag when the dialog carrying this listener is cancelled,
 * such as by the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85681CancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio85681 player;

    Audio85681CancelFlagListener(Audio85681 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

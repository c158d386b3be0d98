/*
 * Clears the player's showingTrackInfo when the dialog it is attached to is cancelled, for example
 * with the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {

    final Audio85680 player;

    CancelFlagListener2(Audio85680 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

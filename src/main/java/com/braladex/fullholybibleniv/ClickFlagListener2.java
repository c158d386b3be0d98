/*
 * Clears the player's showingTrackInfo when any button of the attached dialog is pressed. The
 * which argument is ignored, so every button has the same effect.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {

    final Audio85680 player;

    ClickFlagListener2(Audio85680 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

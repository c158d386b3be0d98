/*
 * Sets Audio85725's showingTrackInfo flag to false when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio85725 player;
    
    DialogCancelListener3(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}

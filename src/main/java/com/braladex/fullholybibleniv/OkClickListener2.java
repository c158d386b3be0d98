/*
 * On any click of its dialog, whatever the button, clears showingTrackInfo on the given
 * Audio85726; the dialog itself is not touched.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class OkClickListener2 implements DialogInterface.OnClickListener {
    final Audio85726 player;
    
    OkClickListener2(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.player.showingTrackInfo = false;
    }
}

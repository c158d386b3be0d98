/*
 * Clears showingTrackInfo when any button of the dialog it listens to is pressed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85715DialogClickListener implements DialogInterface.OnClickListener {
    final Audio85715 activity;

    Audio85715DialogClickListener(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is unused, so positive, negative and neutral buttons act alike.
        this.activity.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo when a dialog button is clicked, so the activity no longer records the
 * track info dialog as open.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85743ClickDismissListener implements DialogInterface.OnClickListener {
    final Audio85743 audio;

    Audio85743ClickDismissListener(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        audio.showingTrackInfo = false;
    }
}

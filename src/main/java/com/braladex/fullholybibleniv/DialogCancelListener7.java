/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, for example
 * with the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
    final Audio85701 audio;

    /**
     * Handle cancel of track info dialog.
     */
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }

    DialogCancelListener7(Audio85701 activity) {
        super();
        audio = activity;
    }
}

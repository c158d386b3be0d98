/*
 * Clears the activity's showingTrackInfo flag when the track info dialog's button is clicked,
 * whichever button value arrives.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener {
    final Audio85701 audio;

    /**
     * Handle OK click of track info dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }

    DialogOkListener3(Audio85701 activity) {
        super();
        audio = activity;
    }
}

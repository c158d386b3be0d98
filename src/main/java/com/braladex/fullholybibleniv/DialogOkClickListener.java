package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog's button is pressed.
 */
final class DialogOkClickListener implements DialogInterface.OnClickListener {
    final Audio85738 activity;

    DialogOkClickListener(Audio85738 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; the value of which is not checked.
        activity.showingTrackInfo = false;
    }
}

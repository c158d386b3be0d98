package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog is cancelled.
 */
final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio85738 activity;

    DialogDismissCancelListener(Audio85738 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog must clear the flag too, or the activity would still treat the
        // info dialog as shown.
        activity.showingTrackInfo = false;
    }
}

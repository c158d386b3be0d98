package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is cancelled.
 */
final class Audio85743CancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio85743 audio;

    Audio85743CancelDismissListener(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog){
        // Keeps showingTrackInfo in step with the dialog so it is not shown again later.
        audio.showingTrackInfo = false;
    }
}

/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85715DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio85715 activity;

    Audio85715DialogCancelListener(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A cancel does not fire the dialog's click listener, so this path resets the flag itself.
        this.activity.showingTrackInfo = false;
    }
}

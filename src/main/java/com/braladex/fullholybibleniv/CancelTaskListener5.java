/*
 * Cancel handler for the dialog shown while track info loads.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskListener5
implements DialogInterface.OnCancelListener {
    final Audio85686 audio;

    CancelTaskListener5(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.infoTask != null) {
            // Cancels with interruption, then clears the task and pending item so later callbacks
            // find nothing to show.
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            // Does nothing when no info task is running.
            this.audio.removeDialog(3);
        }
    }
}

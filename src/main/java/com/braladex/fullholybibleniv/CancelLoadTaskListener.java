/*
 * On dialog cancel, interrupts the running track-info task, clears the task and the pending item
 * through Audio85717's helpers and removes dialog 3; with no task it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadTaskListener
implements DialogInterface.OnCancelListener {
    final Audio85717 audio;

    CancelLoadTaskListener(Audio85717 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio85717.clearInfoTask(this.audio);
            Audio85717.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}

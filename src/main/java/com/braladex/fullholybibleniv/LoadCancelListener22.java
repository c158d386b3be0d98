/*
 * When the dialog is cancelled, interrupts the running track-info task, clears the task and the
 * pending item through Audio85697's static helpers, and removes dialog 3. If no task is set,
 * nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class LoadCancelListener22
implements DialogInterface.OnCancelListener {
    final Audio85697 audio;
    LoadCancelListener22(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio85697.clearTrackInfoTask(this.audio);
            Audio85697.clearPendingTrackInfoItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}

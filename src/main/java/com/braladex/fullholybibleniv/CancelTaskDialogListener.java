/*
 * When the loading dialog on an Audio85739 screen is cancelled, cancels the running track info
 * task with interruption, clears the task and the pending item, and removes dialog 3; with no task
 * it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements android.content.DialogInterface.OnCancelListener {
    final Audio85739 audio;

    CancelTaskDialogListener(Audio85739 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio85739.clearTrackInfoTask(audio);
            Audio85739.clearPendingTrackInfoItem(audio);

            audio.removeDialog(3);
        }
    }
}

/*
 * Stops a pending track-info lookup when its progress dialog is cancelled: it cancels the task
 * with interruption, clears the pending item and removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85743CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio85743 audio;

    Audio85743CancelTaskListener(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}

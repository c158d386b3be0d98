/*
 * Cancels the activity's in-flight track info lookup when its loading dialog is cancelled,
 * dropping the task and pending track and removing dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancels a running track info lookup when its loading dialog is cancelled.
 */
final class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio85738 activity;

    LoadingDialogCancelListener(Audio85738 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing if no lookup is running.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrack = null;

            activity.removeDialog(3);
        }
    }
}

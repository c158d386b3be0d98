/*
 * When the loading dialog is cancelled, cancels any pending track-info task with interruption,
 * clears the pending task and item, and removes dialog 3; with no pending task it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    CancelTrackLoadListener(final Audio85705 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
    
    private final Audio85705 activity;
}

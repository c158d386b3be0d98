/*
 * Cancelling the loading dialog cancels the pending task with interruption, clears the pending
 * task and item, and removes dialog 3. When no task is pending nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancel task listener for loading dialog
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio85720 audio;

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }

    CancelTaskListener(final Audio85720 audioIn) {
        this.audio = audioIn;
    }
}

/*
 * When the dialog is cancelled, cancels any pending task, clears it and its item, and removes
 * dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio85701 audio;

    public void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel does nothing, and dialog 3 is not removed.
        if(audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    TaskCancelListener3(Audio85701 activity) {
        super();
        audio = activity;
    }
}

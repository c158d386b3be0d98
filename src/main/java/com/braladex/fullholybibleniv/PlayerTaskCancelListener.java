package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Cancels a running track info fetch when the loading dialog is cancelled
final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio85736 audio;

    PlayerTaskCancelListener(Audio85736 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task the cancel changes nothing; passing true may interrupt a running task.
        if (audio.loadingTask != null) {
            audio.loadingTask.cancel(true);
            Audio85736.clearLoadingTask(audio);
            Audio85736.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Cancels a running track info fetch when the loading dialog is cancelled
final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
    final PlaylistActivity audio;

    PlayerTaskCancelListener(PlaylistActivity audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task the cancel changes nothing; passing true may interrupt a running task.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            PlaylistActivity.stopTrackLoading(audio);
            PlaylistActivity.resetTrackState(audio);
            audio.removeDialog(3);
        }
    }
}

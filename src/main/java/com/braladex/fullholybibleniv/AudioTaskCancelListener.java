package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the metadata task; with no task nothing is changed.
 */
final class AudioTaskCancelListener implements DialogInterface.OnCancelListener {
    final AudioActivity audio;

    AudioTaskCancelListener(AudioActivity audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            // Passing true may interrupt a task that is already running.
            audio.trackInfoTask.cancel(true);
            AudioActivity.stopTrackLoading(audio);
            AudioActivity.resetTrackState(audio);
            audio.removeDialog(3);
        }
    }
}

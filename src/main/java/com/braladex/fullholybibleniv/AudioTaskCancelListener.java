/*
 * On cancel, aborts any running track info task with interruption, then clears the task, the
 * pending item and dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio85735 audio;

    AudioTaskCancelListener(Audio85735 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task set the cancel does nothing, so a repeated cancel has no effect.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingAudioItem = null;
            audio.removeDialog(3);
        }
    }
}

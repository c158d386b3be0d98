/*
 * When the dialog is cancelled, interrupts a running track-info task, clears trackInfoTask and
 * gettingTrackInfoItem, and removes dialog 3. If no task is set, it does nothing at all.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class LoadCancelListener2
implements DialogInterface.OnCancelListener {
    final Audio85696 audio;
    LoadCancelListener2(Audio85696 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.gettingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}

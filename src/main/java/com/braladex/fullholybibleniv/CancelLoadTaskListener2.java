/*
 * On dialog cancel, interrupts the running track-info task, drops it and the item being fetched,
 * and removes dialog 3; when no task is running the cancel is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadTaskListener2
implements DialogInterface.OnCancelListener {
    final Audio85718 audio;

    CancelLoadTaskListener2(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.gettingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}

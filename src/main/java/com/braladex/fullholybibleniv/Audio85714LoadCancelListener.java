package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85714LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio85714 activity;

    Audio85714LoadCancelListener(Audio85714 audio85714) {
        this.activity = audio85714;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing if no task is pending; otherwise it cancels with interrupt, then clears the
        // reference and the pending item.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio85714.clearTrackInfoTask(this.activity);
            Audio85714.clearPendingTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}

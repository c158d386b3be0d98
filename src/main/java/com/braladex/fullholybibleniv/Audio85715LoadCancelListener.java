package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85715LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio85715 activity;

    Audio85715LoadCancelListener(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A no-op with no pending task; otherwise it cancels with interrupt and clears the task and
        // the pending item.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio85715.clearTrackInfoTask(this.activity);
            Audio85715.clearPendingTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}

/*
 * Cancel listener that stops the track-info lookup on Audio85684 by interrupting infoTask,
 * forgetting it and the pending item, and closing dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTrackLoadOnCancel implements DialogInterface.OnCancelListener {
    private final Audio85684 activity;

    CancelTrackLoadOnCancel(final Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
};

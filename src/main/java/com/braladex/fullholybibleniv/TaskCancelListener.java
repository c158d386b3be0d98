/*
 * When its dialog is cancelled, stops a running track-info fetch for Audio85725. The task is
 * cancelled with interruption allowed, its pending item is dropped and dialog 3 is removed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio85725 player;
    
    TaskCancelListener(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no task running, a cancel changes nothing, and dialog 3 is not removed here.
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}

/*
 * When dialog 3 is cancelled while a track info task is pending, interrupts that task, clears the
 * player's task and item, and removes the dialog.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio85726 player;
    
    ProgressCancelListener2(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no task pending there is nothing to undo.
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            Audio85726.clearTrackInfoTask(this.player);
            Audio85726.clearTrackInfoItem(this.player);
            this.player.removeDialog(3);
        }
    }
}

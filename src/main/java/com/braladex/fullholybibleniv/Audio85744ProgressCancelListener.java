/*
 * Keeps the player it is built with and acts on its trackInfoTask, trackInfoItem and dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts trackInfoTask and resets the state around it.
 */
final class Audio85744ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio85744 player;

    Audio85744ProgressCancelListener(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup pending, cancelling the dialog does nothing. Otherwise the task is
        // cancelled with interruption, and clearing both fields leaves no lookup pending.
        if(this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.trackInfoItem = null;
            this.player.removeDialog(3);
        }
    }
}

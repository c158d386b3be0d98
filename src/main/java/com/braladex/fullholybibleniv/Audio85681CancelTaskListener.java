/*
 * Holds the player it was built with and acts only on that instance's fields; removing dialog id 3
 * means the next showDialog(3) builds it again from scratch.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts metadataTask and resets the state around it.
 */
final class Audio85681CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio85681 player;

    Audio85681CancelTaskListener(Audio85681 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is running, the dialog is left as it is.
        if(this.player.metadataTask != null) {
            this.player.metadataTask.cancel(true);
            // Clearing the task field means a second cancel finds nothing to stop.
            this.player.metadataTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}

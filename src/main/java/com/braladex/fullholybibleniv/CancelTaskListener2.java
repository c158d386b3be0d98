/*
 * When a dialog is cancelled, cancels the player's pending task and clears the pending task and
 * item, then removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	
	final Audio85721 player;
		
	CancelTaskListener2(Audio85721 player) {
		this.player = player;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Cancel the task, if we have one
		if (player.pendingTask != null) {
			// If no task is pending, the whole cancel does nothing.
			player.pendingTask.cancel(true);
			player.pendingTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}

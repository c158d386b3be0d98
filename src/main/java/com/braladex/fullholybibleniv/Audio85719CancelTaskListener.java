/*
 * When a dialog is cancelled, stops the player's pending task with interruption allowed, clears
 * the pending task and item, and removes dialog 3. With no pending task nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85719CancelTaskListener implements DialogInterface.OnCancelListener {
	
	final Audio85719 player;
		
	Audio85719CancelTaskListener(Audio85719 player) {
		this.player = player;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Cancel the task, if we have one
		if (player.pendingTask != null) {
			player.pendingTask.cancel(true);
			player.pendingTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}

/*
 * Cancel listener that, when a task is pending, cancels it with true, forgets the task and item,
 * and removes dialog 3; with no pending task it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85693CancelTaskDialogListener implements DialogInterface.OnCancelListener {

	private final Audio85693 audio;
	
	Audio85693CancelTaskDialogListener(Audio85693 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.pendingTask != null) {
			audio.pendingTask.cancel(true);
			audio.pendingTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}			
	}
}

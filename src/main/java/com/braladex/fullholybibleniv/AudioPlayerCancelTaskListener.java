/*
 * When a dialog is cancelled, cancels the activity's pending task, allowing interruption. It then
 * clears the pending task and item and removes dialog 3. With no pending task, nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioPlayerCancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio85708 activity;

	AudioPlayerCancelTaskListener(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}

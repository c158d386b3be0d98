/*
 * When the loading dialog is cancelled, interrupts the running track-info task, clears the task
 * and its item, and removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
	final Audio85728 activity;

	CancelLoadingListener(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// If they ever cancel the dialog, cancel the load itself
		if (this.activity.mTrackInfoTask != null) {
			this.activity.mTrackInfoTask.cancel(true);
			// Nulling the task means the check above turns a repeated cancel into a no-op.
			this.activity.mTrackInfoTask = null;
			this.activity.mTrackInfoItem = null;
			this.activity.removeDialog(3);
		}
	}
}

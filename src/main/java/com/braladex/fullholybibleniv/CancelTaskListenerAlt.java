package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancels the loading task and dismisses the loading dialog.
 */
final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

	final Audio85733 activity;
	CancelTaskListenerAlt(Audio85733 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		// No task pending means nothing happens. Otherwise the task is cancelled, tracking stopped
		// and dialog 3 removed.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.stopProgressTracking();
			activity.resetInfoTask();
			activity.removeDialog(3);
		}
	}
}

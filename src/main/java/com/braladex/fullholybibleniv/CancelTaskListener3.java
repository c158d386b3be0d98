package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Cancel listener cancelling async task. */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

	final Audio85732 activity;
	CancelTaskListener3(Audio85732 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		// Does nothing when no info task is pending. Otherwise it cancels the task, stops tracking
		// and removes dialog 3.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.stopProgressTracking();
			activity.resetInfoTask();
			activity.removeDialog(3);
		}
	}
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancels the loading task and dismisses the loading dialog.
 */
final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

	final Audio85733 activity;
	CancelTaskListenerAlt(Audio85733 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		// No task pending means nothing happens. Otherwise the task is cancelled, it and its item
		// forgotten, and dialog 3 removed.
		if (activity.mTrackInfoTask != null) {
			activity.mTrackInfoTask.cancel(true);
			activity.mTrackInfoTask = null;
			activity.mTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Cancel listener cancelling async task. */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

	final Audio85732 activity;
	CancelTaskListener3(Audio85732 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		// Does nothing when no info task is pending. Otherwise it cancels the task, forgets it and its
		// item, and removes dialog 3.
		if (activity.mTrackInfoTask != null) {
			activity.mTrackInfoTask.cancel(true);
			activity.mTrackInfoTask = null;
			activity.mTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}

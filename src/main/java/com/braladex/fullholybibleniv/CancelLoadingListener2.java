/*
 * When its dialog is cancelled, this stops any running track-info task, forgets the task and its
 * item, and removes dialog 3 from the Audio85730 activity.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
	final Audio85730 activity;
	CancelLoadingListener2(Audio85730 activity) {this.activity = activity;}
	@Override public final void onCancel(DialogInterface dialog) {
		if (activity.mTrackInfoTask != null) {
			// Passing true lets the task's thread be interrupted.
			activity.mTrackInfoTask.cancel(true);
			activity.mTrackInfoTask = null;
			activity.mTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}

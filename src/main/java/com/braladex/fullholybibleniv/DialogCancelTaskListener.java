/*
 * On dialog cancel, this stops any running track-info task on Audio85729, clears the task and item
 * references, and removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio85729 activity;
	DialogCancelTaskListener(Audio85729 activity) {this.activity = activity;}
	@Override public final void onCancel(DialogInterface dialog) {
		if (activity.mTrackInfoTask != null) {
			// With true, the task's thread may be interrupted.
			activity.mTrackInfoTask.cancel(true);
			activity.mTrackInfoTask = null;
			activity.mTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the pending track-info lookup; with no task running, nothing
 * happens.
 */
final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio85729 el;
	DialogCancelTaskListener(Audio85729 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void onCancel(DialogInterface dialog) {
		if (el.mTrackInfoTask != null) {
			// Passing true interrupts the background thread if it is already running.
			el.mTrackInfoTask.cancel(true);
			el.mTrackInfoTask = null;
			el.mTrackInfoItem = null;
			el.removeDialog(3);
		}
	}
}

/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast. No track-info
 * field or flag is changed.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Removes loading dialog and shows error toast.
 */
final class ToastErrorRunnableAlt implements Runnable {

	final Audio85733 activity;
	ToastErrorRunnableAlt(Audio85733 act) { activity = act;}

	public final void run() {
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

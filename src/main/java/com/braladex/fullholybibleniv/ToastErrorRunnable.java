/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. The track-info
 * fields are left unchanged.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

/** Runnable showing error toast. */
final class ToastErrorRunnable implements Runnable {

	final Audio85732 activity;
	ToastErrorRunnable(Audio85732 act) { activity = act;}

	public final void run() {
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

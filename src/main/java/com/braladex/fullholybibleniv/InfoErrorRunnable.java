/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text; as it shows a
 * Toast, it must run on the UI thread.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class InfoErrorRunnable 
		implements Runnable {

	InfoErrorRunnable(Audio85713 context) {
		activity = context;
	}

	public final void run() {
	activity.removeDialog(3);
	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Audio85713 activity;
}

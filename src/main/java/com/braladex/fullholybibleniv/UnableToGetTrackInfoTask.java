/*
 * Removes dialog 3 from Audio85730 and shows the unable_to_get_track_info string as a long toast.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
	final Audio85730 activity;
	UnableToGetTrackInfoTask(Audio85730 activity) {this.activity = activity;}
	@Override public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

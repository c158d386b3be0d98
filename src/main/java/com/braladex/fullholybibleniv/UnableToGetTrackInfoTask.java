package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user the lookup failed.
 */
final class UnableToGetTrackInfoTask implements Runnable {
	final Audio85730 el;
	UnableToGetTrackInfoTask(Audio85730 enclosingLocal) {this.el = enclosingLocal;}
	@Override public final void run() {
		el.removeDialog(3);
		Toast.makeText(el, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; it touches
 * the UI, so it must run on the main thread.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
	final Audio85728 activity;

	TrackInfoErrorRunnable4(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);

		Toast.makeText(this.activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

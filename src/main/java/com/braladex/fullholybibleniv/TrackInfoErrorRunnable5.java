/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; it touches
 * the UI, so it must run on the main thread.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
	final Audio85729 activity;

	TrackInfoErrorRunnable5(final Audio85729 instance) {
		this.activity = instance;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);

		Toast.makeText(this.activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

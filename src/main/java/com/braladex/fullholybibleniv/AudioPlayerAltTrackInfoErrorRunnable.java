/*
 * Removes dialog 3 from Audio85709 and shows a long toast saying track info could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class AudioPlayerAltTrackInfoErrorRunnable implements Runnable {

	final Audio85709 activity;

	AudioPlayerAltTrackInfoErrorRunnable(Audio85709 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved, using the
 * activity as context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class UnableTrackInfoToastRunnable implements Runnable {
	final Audio85704 audio;

	UnableTrackInfoToastRunnable(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

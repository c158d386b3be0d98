/*
 * Runnable that removes dialog 3 from Audio85688 and shows a long toast saying the track info
 * could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class PrimaryTrackInfoErrorToast implements Runnable {

	final Audio85688 audio;

	PrimaryTrackInfoErrorToast(Audio85688 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

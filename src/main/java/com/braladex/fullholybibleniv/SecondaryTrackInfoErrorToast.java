/*
 * Runnable that removes dialog 3 from Audio85689 and shows a long toast saying the track info
 * could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class SecondaryTrackInfoErrorToast implements Runnable {
	final Audio85689 audio;

	SecondaryTrackInfoErrorToast(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

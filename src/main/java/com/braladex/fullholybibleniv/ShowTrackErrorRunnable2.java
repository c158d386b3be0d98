/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class ShowTrackErrorRunnable2 implements Runnable {
	final Audio85734 audio;
	
	ShowTrackErrorRunnable2(Audio85734 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

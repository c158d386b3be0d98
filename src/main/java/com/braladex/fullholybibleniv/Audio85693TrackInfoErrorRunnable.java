/*
 * Runnable for a failed lookup that removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class Audio85693TrackInfoErrorRunnable implements Runnable {

	private final Audio85693 audio;

	Audio85693TrackInfoErrorRunnable(Audio85693 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {

    	audio.removeDialog(3);
    	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}
}

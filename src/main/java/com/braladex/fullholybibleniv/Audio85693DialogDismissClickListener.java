/*
 * Click listener that clears showingTrackInfo for any button pressed, whatever its which value.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85693DialogDismissClickListener implements DialogInterface.OnClickListener {

	private final Audio85693 audio;
	
	Audio85693DialogDismissClickListener(Audio85693 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	audio.showingTrackInfo = false;
	}
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

// Clears the track info flag when the dialog button is clicked.
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Audio85704 audio;

	DismissOnClickListener(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Without this the flag would stay set after the dialog closes.
		audio.showingTrackInfo = false;
	}
}

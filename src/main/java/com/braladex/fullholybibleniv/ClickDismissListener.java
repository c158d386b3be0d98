/*
 * Clears showingTrackInfo on the Audio85734 screen when any button of its dialog is clicked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ClickDismissListener implements android.content.DialogInterface.OnClickListener {
	final Audio85734 audio;
	
	ClickDismissListener(Audio85734 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int id) {
		audio.showingTrackInfo = false;
	}
}

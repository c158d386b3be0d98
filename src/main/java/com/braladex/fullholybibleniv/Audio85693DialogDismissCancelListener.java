/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag, so a cancelled dialog
 * is no longer recorded as shown.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85693DialogDismissCancelListener implements DialogInterface.OnCancelListener {
	
	private final Audio85693 audio;

	Audio85693DialogDismissCancelListener(Audio85693 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
    	audio.showingTrackInfo = false;
	}
}

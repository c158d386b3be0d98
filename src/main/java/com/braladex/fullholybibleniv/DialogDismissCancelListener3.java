/*
 * Clears showingTrackInfo on Audio85692 when the dialog is cancelled, for example by the back
 * button.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogDismissCancelListener3 implements DialogInterface.OnCancelListener {
	
	private final Audio85692 audio;

	DialogDismissCancelListener3(Audio85692 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
    	audio.showingTrackInfo = false;
	}
}

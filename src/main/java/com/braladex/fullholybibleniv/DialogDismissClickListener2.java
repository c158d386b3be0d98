/*
 * Clears showingTrackInfo on Audio85692 when any dialog button is clicked; which button was
 * pressed is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogDismissClickListener2 implements DialogInterface.OnClickListener {

	private final Audio85692 audio;
	
	DialogDismissClickListener2(Audio85692 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	audio.showingTrackInfo = false;
	}
}

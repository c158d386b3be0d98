/*
 * Clears the Audio85704 showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio85704 audio;

	DismissOnCancelListener(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		audio.showingTrackInfo = false;
	}
}

/*
 * Cancel handler for an Audio85689 dialog; cancelling it, for example with the back key, clears
 * showingTrackInfo.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class SecondaryLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio85689 audio;

	SecondaryLoadCancelListener(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}

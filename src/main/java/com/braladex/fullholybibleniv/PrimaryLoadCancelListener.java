/*
 * Cancel handler for an Audio85688 dialog; cancelling it, for example with the back key, clears
 * showingTrackInfo.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PrimaryLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio85688 audio;

	PrimaryLoadCancelListener(Audio85688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}

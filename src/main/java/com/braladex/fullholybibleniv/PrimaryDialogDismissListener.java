/*
 * Button handler for an Audio85688 dialog; any button press clears showingTrackInfo, marking the
 * track info dialog as closed.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PrimaryDialogDismissListener implements DialogInterface.OnClickListener {
	final Audio85688 audio;

	PrimaryDialogDismissListener(Audio85688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}

/*
 * When the dialog this listener is attached to is cancelled, clears showingTrackInfo on
 * Audio85709.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioPlayerAltCancelFlagListener implements DialogInterface.OnCancelListener {

	final Audio85709 activity;

	AudioPlayerAltCancelFlagListener(Audio85709 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}

/*
 * When the dialog this listener is attached to is cancelled, clears showingTrackInfo on
 * Audio85708.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioPlayerCancelFlagListener implements DialogInterface.OnCancelListener {

	final Audio85708 activity;

	AudioPlayerCancelFlagListener(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}

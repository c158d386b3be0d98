/*
 * Clears showingTrackInfo on Audio85708 whenever any button of the dialog it is attached to is
 * clicked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class AudioPlayerClickFlagListener implements DialogInterface.OnClickListener {

	final Audio85708 activity;

	AudioPlayerClickFlagListener(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}

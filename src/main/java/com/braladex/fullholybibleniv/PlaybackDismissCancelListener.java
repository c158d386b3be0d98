/*
 * Clears mShowingTrackInfo when a dialog is cancelled, for example with the back key, the same as
 * the dismiss button listener does.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class PlaybackDismissCancelListener implements DialogInterface.OnCancelListener {
	final Audio85728 activity;

	PlaybackDismissCancelListener(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.mShowingTrackInfo = false;
	}
}

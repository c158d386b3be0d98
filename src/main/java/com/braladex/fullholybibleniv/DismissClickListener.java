/*
 * Clears the screen's mShowingTrackInfo flag when any dialog button is clicked, whichever button
 * it was.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Audio85728 activity;

	DismissClickListener(final Audio85728 instance) {
		this.activity = instance;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.mShowingTrackInfo = false;
	}
}

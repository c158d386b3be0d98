/*
 * Clears the activity's mShowingTrackInfo flag on any button click of its dialog. The which
 * argument is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Click confirm listener. */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final Audio85732 activity;
	ConfirmClickListener(Audio85732 act) { activity = act;}

	public void onClick(DialogInterface dialog, int which) {
		activity.mShowingTrackInfo = false;
	}
}

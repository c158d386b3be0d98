package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the info dialog showing flag on confirm.
 */
final class ConfirmClickListenerAlt implements DialogInterface.OnClickListener {

	final Audio85733 activity;
	ConfirmClickListenerAlt(Audio85733 act) { activity = act;}

	public void onClick(DialogInterface dialog, int which) {
		// Confirm closes the dialog, so the shown flag is reset.
		activity.mShowingTrackInfo = false;
	}
}

package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Clears the info dialog showing flag on cancel.
 */
final class CancelResetListenerAlt implements DialogInterface.OnCancelListener {

	final Audio85733 activity;
	CancelResetListenerAlt(Audio85733 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears the shown flag, the same as confirming it.
		activity.mShowingTrackInfo = false;
	}
}

/*
 * Clears the activity's mShowingTrackInfo flag when the dialog it listens to is cancelled, and
 * changes no other state.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/** Cancel listener resetting flags. */
final class CancelResetListener implements DialogInterface.OnCancelListener {

	final Audio85732 activity;
	CancelResetListener(Audio85732 act) { activity = act;}

	public void onCancel(DialogInterface dialog) {
		activity.mShowingTrackInfo = false;
	}
}

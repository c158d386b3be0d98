package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Handles cancellation of the track information dialog.
 * Resets the showingTrackInfo flag following dismissal.
 */
final class PlayerDismissListener implements DialogInterface.OnCancelListener {

	/** Reference to parent activity for state manipulation */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	PlayerDismissListener(Audio85695 activity) {
		// Holds the activity whose showingTrackInfo flag is cleared on cancel. Button presses go
		// through PlayerConfirmListener.
		this.activity = activity;
	}

	/**
	 * Called when the user dismisses the track information dialog.
	 * @param dialog The dialog being dismissed
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// The track info dialog is no longer shown
		activity.showingTrackInfo = false;
	}
}

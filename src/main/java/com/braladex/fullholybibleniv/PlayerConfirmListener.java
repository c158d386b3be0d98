package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Handles a button click on the track information dialog.
 * Resets the showingTrackInfo flag.
 */
final class PlayerConfirmListener implements DialogInterface.OnClickListener {

	/** Reference to parent activity for state manipulation */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	PlayerConfirmListener(Audio85695 activity) {
		// Holds the activity whose flag is cleared, so a button close also resets
		// showingTrackInfo.
		this.activity = activity;
	}

	/**
	 * Called when the user taps a dialog button.
	 * @param dialog The dialog being dismissed
	 * @param which The button that was clicked (ignored)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The track info dialog is no longer shown
		activity.showingTrackInfo = false;
	}
}

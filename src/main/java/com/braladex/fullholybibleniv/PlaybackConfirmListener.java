package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Handles a button click on the track information dialog.
 * Resets the showingTrackInfo flag.
 */
final class PlaybackConfirmListener implements DialogInterface.OnClickListener {
	
	/** Reference to parent activity for state manipulation */
	final Audio85694 activity;
	
	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	PlaybackConfirmListener(Audio85694 activity) {
		// Holds the activity whose flag is cleared. Together with PlaybackDismissListener, this
		// means both ways of closing the dialog reset showingTrackInfo.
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

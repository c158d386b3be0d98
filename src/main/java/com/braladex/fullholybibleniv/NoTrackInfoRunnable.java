package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Displays an error message when track information cannot be loaded.
 * Removes the loading dialog and shows a toast message.
 */
final class NoTrackInfoRunnable implements Runnable {

	/** Reference to parent activity for UI operations */
	final Audio85694 activity;

	/**
	 * Constructor that captures the activity reference.
	 * @param activity The parent activity instance
	 */
	NoTrackInfoRunnable(Audio85694 activity) {
		// Only the activity is needed, for removing the dialog and as the toast context.
		this.activity = activity;
	}

	/**
	 * Removes the loading dialog and shows an error message toast.
	 */
	@Override
	public final void run() {
		// Remove the loading indicator dialog
		activity.removeDialog(3);
		
		// Display error message to user
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

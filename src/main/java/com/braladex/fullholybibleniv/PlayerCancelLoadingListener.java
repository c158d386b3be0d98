package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Handles cancellation of the loading progress dialog.
 * Cancels the pending background task, cleans up the loading state
 * and removes the dialog.
 */
final class PlayerCancelLoadingListener implements DialogInterface.OnCancelListener {

	/** Reference to parent activity for cleanup operations */
	final Audio85695 activity;

	/**
	 * Constructor that captures a reference to the parent activity.
	 * @param activity The parent activity instance
	 */
	PlayerCancelLoadingListener(Audio85695 activity) {
		// Holds the activity that owns pendingTask, pendingItem and loading dialog 3.
		this.activity = activity;
	}

	/**
	 * Called when the user cancels the loading dialog.
	 * Cancels the pending task, cleans up and removes the dialog.
	 * @param dialog The dialog being dismissed
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Check if there's a pending task to cancel
		if(activity.pendingTask != null) {
			// Cancel the background async operation
			activity.pendingTask.cancel(true);

			// Cleanup runs only when a pending task exists. Otherwise cancelling the dialog
			// changes nothing here.
			Audio85695.clearPendingTask(activity);

			// The item is forgotten after the task has been told to stop.
			Audio85695.clearPendingItem(activity);

			// Dismiss the loading dialog
			activity.removeDialog(3);
		}
	}
}

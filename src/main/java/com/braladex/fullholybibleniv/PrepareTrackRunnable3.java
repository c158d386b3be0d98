package com.braladex.fullholybibleniv;

/**
 * Shows the track information after loading completes.
 * Removes the loading dialog, prepares the track info data
 * and displays the track information dialog.
 */
final class PrepareTrackRunnable3 implements Runnable {

	/** Reference to parent activity for UI operations */
	final Audio85695 activity;
	
	/** The playlist item being displayed */
	final AudioItem item;
	
	/** Loaded track information */
	final TrackInfo2 loadedTrack;

	/**
	 * Constructor that captures the activity, item, and loaded track info.
	 * @param activity The parent activity instance
	 * @param item The playlist item being displayed
	 * @param loadedTrack The loaded track information to display
	 */
	PrepareTrackRunnable3(Audio85695 activity, AudioItem item, TrackInfo2 loadedTrack) {
		// Item and track are captured at construction and shown when run.
		this.activity = activity;
		this.item = item;
		this.loadedTrack = loadedTrack;
	}

	/**
	 * Removes the loading dialog, prepares the track info display data
	 * and shows the track information dialog.
	 */
	@Override
	public final void run() {
		// Remove the loading indicator dialog
		activity.removeDialog(3);
		
		// Prepare the track information data for display
		Audio85695.setTrackInfo(activity, item, loadedTrack);

		// The dialog opens scrolled to the top.
		Audio85695.resetTrackInfoScrollY(activity);

		// Set flag to indicate track info dialog is being displayed
		activity.showingTrackInfo = true;

		// Show the track information dialog to the user
		activity.showDialog(2);
	}
}

package com.braladex.fullholybibleniv;

/**
 * Shows the track information after loading completes.
 * Removes the loading dialog, prepares the track info data
 * and displays the track information dialog.
 */
final class PlayerPrepareTrackRunnable implements Runnable {

	/** Reference to parent activity for UI operations */
	final Audio85696 activity;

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
	PlayerPrepareTrackRunnable(Audio85696 activity, AudioItem item, TrackInfo2 loadedTrack) {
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
		activity.setTrackInfo(item, loadedTrack);

		// Runs after prepareTrackInfoFromTrack, so the text shows the freshly prepared fields.
		activity.trackInfoScrollY = 0;

		// Set flag to indicate track info dialog is being displayed
		activity.showingTrackInfo = true;

		// Show the track information dialog to the user
		activity.showDialog(2);
	}
}

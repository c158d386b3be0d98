package com.braladex.fullholybibleniv;

/**
 * Shows a basic track info dialog without detailed metadata,
 * using only the playlist item's information.
 */
final class TrackInfoRunnable4 implements Runnable {
	
	/** Reference to parent activity for UI operations */
	final Audio85695 activity;
	
	/** The playlist item being displayed */
	final AudioItem item;

	/**
	 * Constructor that captures the activity and item references.
	 * @param activity The parent activity instance
	 * @param item The playlist item being displayed
	 */
	TrackInfoRunnable4(Audio85695 activity, AudioItem item) {
		// Only the item is needed, because this path has no loaded metadata.
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Sets empty values for all metadata fields and shows the track dialog.
	 */
	@Override
	public final void run() {
		// Remove the loading indicator dialog
		activity.removeDialog(3);
		
		// Ends the loading state, just as a successful load does.
		Audio85695.clearPendingItem(activity);
		Audio85695.clearPendingTask(activity);
		
		// Store the title from the playlist item
		activity.trackInfoTitle = item.getTitle();
		// Initialize metadata fields with empty strings
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// Only the title and description come from the item. All other fields are blank.
		activity.trackInfoDescription = item.getDescription();
		
		// Runs after every field is set.
		Audio85695.resetTrackInfoScrollY(activity);
		
		// Set flag to indicate track info dialog is being displayed
		activity.showingTrackInfo = true;
				
		// Show the track information dialog to the user
		activity.showDialog(2);
	}
}

package com.braladex.fullholybibleniv;

/**
 * Handles the callback from the track info loading operation.
 * Stores the received track information and displays it
 * in the track information dialog.
 */
final class TrackInfoCallback12 implements TrackInfoListener2 {
	/** Reference to parent activity for UI operations */
	final Audio85695 activity;
	
	/** The playlist item being displayed */
	final AudioItem item;

	/**
	 * Constructor that captures the activity and item references.
	 * @param activity The parent activity instance
	 * @param item The playlist item being displayed
	 */
	TrackInfoCallback12(Audio85695 activity, AudioItem item) {
		// The item supplies the title and description shown alongside the loaded info.
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Called when the track information has been loaded.
	 * Dismisses the loading dialog and shows the track information.
	 * @param trackInfo The loaded track information, or null
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// First remove the loading dialog
		activity.removeDialog(3);
		
		// The pending item is forgotten as soon as loading ends, before the dialog is built.
		Audio85695.clearPendingItem(activity);
		
		// Store basic information directly for immediate display
		activity.trackInfoTitle = item.getTitle();
		
		// When trackInfo is null, empty strings are used so the text never shows null.
		if(trackInfo != null) {
			// Get detailed information directly from TrackInfo object
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			// Default values if no track info was loaded
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// Always empty on this path.
		activity.trackInfoShoutcast = "";
		
		// The description line shows the item description.
		activity.trackInfoDescription = item.getDescription();

		// The dialog opens scrolled to the top.
		Audio85695.resetTrackInfoScrollY(activity);
		
		// Set flag to indicate track info dialog is being displayed
		activity.showingTrackInfo = true;

		// The finished task is forgotten once the result is shown.
		Audio85695.clearPendingTask(activity);
		
		// Show the track information dialog to the user
		activity.showDialog(2);
	}
}

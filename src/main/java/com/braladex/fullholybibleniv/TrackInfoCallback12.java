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
		// The item supplies the title and path shown alongside the loaded info.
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
		
		// The wake lock is released as soon as loading ends, before the dialog is built.
		activity.releaseWakeLock();
		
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
		
		// The detail line shows the item path.
		activity.trackInfoDetail = item.getPath();

		// Must follow all field assignments so the text reflects them.
		activity.updateTrackInfoText();
		
		// Set flag to indicate track info dialog is being displayed
		activity.showingTrackInfo = true;

		// Screen sleep is allowed again once the result is shown.
		activity.enableScreenSleep();
		
		// Show the track information dialog to the user
		activity.showDialog(2);
	}
}

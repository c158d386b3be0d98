package com.braladex.fullholybibleniv;

/**
 * Receives the loaded track information or error condition from the
 * background task that fetches audio file details.
 */
final class TrackCallbackAdapter implements TrackListener {

	/** Reference to the parent activity for callback */
	final Audio85695 activity;
	
	/** The playlist item being queried */
	final AudioItem item;

	/**
	 * Constructor that captures the activity and item references.
	 * @param activity The parent activity instance
	 * @param item The playlist item being queried
	 */
	TrackCallbackAdapter(Audio85695 activity, AudioItem item) {
		// The item is kept so results are matched to the request that started them.
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Called when the track is successfully loaded.
	 * Forwards the loaded track data to the activity for processing.
	 * @param loadedTrack The loaded track information
	 */
	@Override
	public final void onTrackLoaded(TrackInfo2 loadedTrack) {
		// A successful load goes straight to the activity, which shows it for this item.
		Audio85695.postTrackInfo(activity, item, loadedTrack);
	}

	/**
	 * Called when an error occurs during track loading.
	 * Records the path for error codes -3 and -1.
	 * @param htmlPath The path to the item that failed
	 * @param errorCode The error code indicating the failure reason
	 */
	@Override
	public final void onError(String htmlPath, int errorCode) {
		// Only codes -3 and -1 record the path. Other codes are ignored.
		switch(errorCode) {
		case -3:
		case -1:
			activity.lastBadHtml = htmlPath;
			break;
		}
	}
}

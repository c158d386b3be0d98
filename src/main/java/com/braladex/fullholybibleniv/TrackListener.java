package com.braladex.fullholybibleniv;

/**
 * Gets a live stream's statistics from a MetadataFetchTask.
 */
interface TrackListener {
	/** The statistics, or TrackInfo2.empty() when there are none (after onError). */
	void onTrackLoaded(TrackInfo2 info);

	/**
	 * The stream at url gave no statistics. -1 and -3 will not mend (no status page there, or not
	 * one that reads), -2 may (the page could not be read).
	 */
	void onError(String url, int errorCode);
}

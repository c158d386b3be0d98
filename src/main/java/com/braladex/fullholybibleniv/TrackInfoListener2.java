package com.braladex.fullholybibleniv;

/**
 * Gets a track's tags from an AssetInfoTask or a NetworkInfoTask.
 */
interface TrackInfoListener2 {
	/** The tags, or null when they could not be read. */
	void onTrackInfo(TrackInfo info);
}

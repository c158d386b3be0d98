package com.braladex.fullholybibleniv;

/**
 * A live stream's statistics, as its Shoutcast server's status page gives them. empty() stands for
 * "no statistics": the screens test for it by identity.
 */
final class TrackInfo2 {
	/**
	 * There is one shared instance, so callers compare with ==. A parsed page of all zeros is
	 * still a different object.
	 */
	private static final TrackInfo2 EMPTY = new TrackInfo2(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/** The values in the status page's order. */
	TrackInfo2(final int currentListeners, final int status, final int peakListeners,
			final int maxListeners, final int uniqueListeners, final int bitrate, final String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * This always returns the same object. Building another all-zero TrackInfo2 does not mean
	 * empty, since identity is what is tested.
	 */
	static TrackInfo2 empty() {
		return EMPTY;
	}

	/** Not 0 when the stream is online. */
	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}

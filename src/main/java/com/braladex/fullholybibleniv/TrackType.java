package com.braladex.fullholybibleniv;

import java.util.Locale;

/**
 * The kind of a track, named by the words of a book's track_types string-array: "asset" (a file
 * under the playlist's asset folder), "file" (a file at a URL), "stream" (a live stream) and
 * "feed" (an RSS feed at a URL that expands into its items).
 */
public enum TrackType {
	ASSET,
	FILE,
	STREAM,
	FEED;

	/**
	 * A live stream (podcast, Shoutcast and the like) has no end, so it is neither cached nor
	 * used as a sound file.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}

	/**
	 * The type a track_types word names; an unknown word makes valueOf throw.
	 */
	static TrackType fromWord(String word) {
		// Trimming and fixed Locale.US case let " stream " or "Feed" match; in a Turkish locale
		// "file" would become "FİLE" and fail. A null word throws.
		return valueOf(word.trim().toUpperCase(Locale.US));
	}
}

package com.braladex.fullholybibleniv;

/**
 * What happens at the end of a track and at the ends of the playlist.
 */
public enum RepeatMode {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}

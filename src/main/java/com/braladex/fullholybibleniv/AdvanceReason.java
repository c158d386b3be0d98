package com.braladex.fullholybibleniv;

/**
 * Why Playlist.next is called: a tap on next (MANUAL) always moves on, while the end of a track
 * (TRACK_ENDED) stays on that track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
	/**
	 * The next button in Audio85678 passes MANUAL.
	 */
	MANUAL,
	TRACK_ENDED
}

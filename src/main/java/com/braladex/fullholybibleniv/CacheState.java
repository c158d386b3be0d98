package com.braladex.fullholybibleniv;

/**
 * State of a track in the audio cache: the download states set by AudioCacheService, and the play
 * states the screens set from the player.
 */
public enum CacheState {
	/**
	 * NONE through ERROR are download states; PLAYING through STOPPED are play states.
	 */
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}

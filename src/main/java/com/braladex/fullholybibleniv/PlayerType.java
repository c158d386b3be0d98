package com.braladex.fullholybibleniv;

/**
 * The player preference that PodcastPreferences.getPlayerType returns.
 */
public enum PlayerType {
	/**
	 * Only constant, so streaming is the only player type there is.
	 */
	STREAM
}

package com.braladex.fullholybibleniv;

/**
 * The player's state; the names are sent in the service's STATE extra.
 */
public enum PlaybackState {
	/**
	 * Names are sent as strings, so renaming one changes the extra's values.
	 */
	Preparing,
	Stopped,
	Playing,
	Paused
}

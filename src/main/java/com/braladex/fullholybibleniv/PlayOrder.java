package com.braladex.fullholybibleniv;

/**
 * The order in which next and previous move through a playlist.
 */
public enum PlayOrder {
	SEQUENTIAL,
	/**
	 * Uses Playlist's random order, rebuilt when the item count changes.
	 */
	SHUFFLE
}

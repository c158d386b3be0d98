package com.braladex.fullholybibleniv;

/**
 * How PlaylistExpander builds a playlist.
 */
public enum PlaylistLoadMode {
	/**
	 * The default and only mode PlaylistExpander starts with.
	 */
	AUTOMATIC
}

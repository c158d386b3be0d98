package com.braladex.fullholybibleniv;

/**
 * One track's entry in the audio cache.
 */
public class CacheItem {

	/**
	 * A new entry is not downloaded and in state NONE. empty() builds a fresh one on each call.
	 */
	String filePath = "";
	boolean downloaded;
	CacheState state = CacheState.NONE;
	/** Saved play position in ms. */
	int progress;

	/** An entry for a track the cache does not have. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}

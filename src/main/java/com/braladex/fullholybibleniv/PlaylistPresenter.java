package com.braladex.fullholybibleniv;

/**
 * The audio cache: one CacheItem per track uri, holding the local file, the downloaded flag, the
 * state and the saved position. AudioCacheMap keeps the entries; AudioCacheService forwards to it.
 */
public interface PlaylistPresenter {

	CacheItem getItem(String key);

	/** The folder the cached files are written to. */
	String getCachePath();

	void setListener(CacheListener listener);

	/** Saves the play position (ms) of the track. */
	void setProgress(String key, int p);

	/**
	 * Saves the position (ms) and the state in one call.
	 */
	void setProgressStatus(String key, int p, CacheState status);

	void setStatus(String key, CacheState status);

	void setFilePath(String key, String path);

	void setDownloaded(String key, boolean value);

	/**
	 * Whether an entry exists for the uri; PlaylistLoadTask checks this before getItem.
	 */
	boolean hasItem(String key);

	boolean isCached(String key);

	CacheState getStatus(String key);

	/** The local file of the track, or "" when it has none. */
	String getFilePath(String key);

	String getFileName(String key);

	/** A new path in the cache folder for the track's file. */
	String createFilePath(String fileName);
}

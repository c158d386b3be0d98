package com.braladex.fullholybibleniv;

/**
 * Told by the cache map when the state of one of its tracks changes.
 */
public interface CacheListener {

	/**
	 * key is the track's uri, which is how the cache keys its tracks.
	 */
	void onStatusChange(String key, CacheState status);
}

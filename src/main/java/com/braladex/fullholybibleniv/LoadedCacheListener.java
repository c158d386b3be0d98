package com.braladex.fullholybibleniv;

/**
 * Broadcasts the state changes of a cache map that AudioCacheLoader loaded.
 */
final class LoadedCacheListener implements CacheListener {

	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String key, CacheState status) {
		// Reads the receiver's service field at each change.
		receiver.service.broadcastStatusChange(key, status);
	}
}

package com.braladex.fullholybibleniv;

/**
 * Broadcasts the state changes of AudioCacheService's own cache map.
 */
final class CacheServiceListener implements CacheListener {

	private final AudioCacheService service;

	CacheServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String key, CacheState status) {
		// Each state change of the service's own map goes straight out as a broadcast.
		service.broadcastStatusChange(key, status);
	}
}

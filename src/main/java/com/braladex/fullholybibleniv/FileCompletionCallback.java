package com.braladex.fullholybibleniv;

/**
 * Ends AudioCacheService's delete of a cached file: the track is no longer downloaded and DELETED
 * is broadcast, or ERROR with the url when the file could not be deleted.
 */
final class FileCompletionCallback {

	private final AudioCacheService service;
	private final String url;
	private final String localPath;

	FileCompletionCallback(AudioCacheService service, String url, String localPath) {
		this.service = service;
		this.url = url;
		this.localPath = localPath;
	}

	void onComplete(boolean deleted) {
		// The flag is cleared and the state set to READY before DELETED is broadcast.
		if (deleted) {
			service.setDownloaded(url, false);
			service.setStatus(url, CacheState.READY);
			service.broadcastDeleted(url, localPath);
		}
		else {
			// On failure the downloaded flag and state stay as they were.
			service.broadcastFileError(url);
		}
	}
}

/*
 * Runs on a background thread to bring the cache service's entries for Audio85689's playlist into
 * line with the current settings and playback. Downloaded flags are cleared per the setting check,
 * queued entries are re-downloaded when auto-download is on, and stale playing or streaming marks
 * are reset to STOPPED. The current item's status is then set from the bound service's state. The
 * Boolean that doInBackground returns tells onPostExecute whether the list adapter needs a
 * refresh.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheSyncTask extends AsyncTask {
	/**
	 * Not assigned in this class; it must be set before execute, because every step reads the
	 * playlist and services through it.
	 */
	Audio85689 audio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if (audio.playlist != null && audio.audioCacheService != null) {
			final boolean wifiOnly = CacheSettings.isCacheEnabled();
			final boolean keepQueued = CacheSettings.isAutoDownload();
			if (audio.audioService != null) {
				final boolean isCurrentList = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// If the service holds a different playlist, no item counts as current, so the
				// comparison uses AudioItem.empty().
				final AudioItem current = isCurrentList ? audio.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = audio.playlist.size();
				for (int i = 0; i < playlistSize; i++) {
					// Checked per item, so cancellation takes effect between items and earlier
					// changes stay in place.
					if (isCancelled())
						break;
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isCurrentItem = item.isSameAs(current);
						if (audio.audioCacheService.hasItem(key)) {
							final CacheItem cacheItem = audio.audioCacheService.getItem(key);
							if (cacheItem.isDownloaded()) {
								// Downloaded entries are cleared unless caching is on and the file
								// is still cached.
								if (!(wifiOnly && audio.isCached(key))) {
									audio.audioCacheService.setDownloaded(key, false);
									changed = true;
								}
							}
							final CacheState cacheState = cacheItem.getState(); 
							if (keepQueued && cacheState == CacheState.QUEUED) {
								// Live streams and non-cacheable items stay queued without a
								// download being started.
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									audio.audioCacheService.download(item.getUri(), false, false);									
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Only the service's current item in this same playlist may keep a
								// PLAYING or STREAMING mark.
								if (!isCurrentList || !isCurrentItem) {
									audio.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs whether or not the item already had a cache entry; a service
						// that is neither playing nor paused leaves the status untouched.
						if (isCurrentList && isCurrentItem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only the downloaded flags are checked.
				final int playlistSize = audio.playlist.size();
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled())
						break;
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						if (audio.audioCacheService.hasItem(key)) {
							final CacheItem cacheItem = audio.audioCacheService.getItem(key);
							if (cacheItem.isDownloaded()) {
								if (!(wifiOnly && audio.isCached(key))) {
									audio.audioCacheService.setDownloaded(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		final Boolean b = (Boolean)result;
		// Results from a cancelled task are dropped, and a false flag also skips
		// notifyDataSetChanged.
		if (!isCancelled()) {
			if (b) {
				final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();				
			}
		}
	}
}

package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that reconciles cache entries for each playlist item with the playback service,
 * and reports whether anything changed.
 */
final class SecondaryCacheSyncTask extends AsyncTask {
	Audio85689 audio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or cache service nothing is done and the result is false.
		if (audio.playlist != null && audio.audioCacheService != null) {
			final boolean wifiOnly = CacheSettings.isWifiOnly();
			final boolean keepQueued = CacheSettings.isKeepQueued();
			if (audio.audioService != null) {
				final boolean isCurrentList = audio.playlist.isSameAs(audio.audioService.getPlaylist());
				// When another list is playing, an empty item stands in so no entry matches as
				// current.
				final AudioItem current = isCurrentList ? audio.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = audio.playlist.size();
				// The size is read once, so items added during the loop are not visited.
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled())
						break;
					final AudioItem item = audio.playlist.get(i);
					if (item != null) {
						final String key = item.getKey();
						final boolean isCurrentItem = item.matches(current);
						if (audio.audioCacheService.contains(key)) {
							final CacheItem cacheItem = audio.audioCacheService.get(key);
							if (cacheItem.isAvailable()) {
								// Available entries are cleared unless wifi-only is on and the key
								// passes the check for that key.
								if (!(wifiOnly && Audio85689.access$3400(audio, key))) {
									audio.audioCacheService.setAvailable(key, false);
									changed = true;
								}
							}
							final CacheState cacheState = cacheItem.getState(); 
							// In keep-queued mode, a queued entry is unqueued only if queueable
							// and its source file is missing.
							if (keepQueued && cacheState == CacheState.QUEUED) {
								if (item.isQueueable() && !item.getSource().exists()) {
									audio.audioCacheService.setQueued(item.getKey(), false, false);									
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Stale playing or streaming marks on non-current items are reset
								// to stopped.
								if (!isCurrentList || !isCurrentItem) {
									audio.audioCacheService.setState(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current item's state comes from the live service, overriding the
						// reset above.
						if (isCurrentList && isCurrentItem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				final int playlistSize = audio.playlist.size();
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled())
						break;
					final AudioItem item = audio.playlist.get(i);
					if (item != null) {
						final String key = item.getKey();
						if (audio.audioCacheService.contains(key)) {
							final CacheItem cacheItem = audio.audioCacheService.get(key);
							if (cacheItem.isAvailable()) {
								if (!(wifiOnly && Audio85689.access$3400(audio, key))) {
									audio.audioCacheService.setAvailable(key, false);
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
		// A cancelled task never touches the list, and refresh happens only on change.
		if (!isCancelled()) {
			if (b) {
				final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();				
			}
		}
	}
}

/*
 * Reconciles cache entries with the playlist on a background thread and reports whether anything
 * changed. Downloaded marks are cleared when caching is off or the file is no longer cached. When
 * an audio service exists, queued entries may start downloading, stale playing, streaming or
 * paused entries are stopped, and the current item takes its live status from the service. The
 * Boolean from doInBackground reaches onPostExecute on the UI thread, which refreshes the list
 * adapter.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state in the background, reporting
 * whether anything changed.
 */
final class Audio85693CacheSyncTask extends AsyncTask {

    /**
     * Holds the playlist, cache service and audio service used by each pass; it must be assigned
     * before execute, since it is dereferenced without a null check.
     */
    Audio85693 audio;

	protected final Object doInBackground(Object[] params) {
		// This runs in a background thread
		
		boolean changed = false;
		
		// No playlist or cache service means nothing to reconcile.
		if (this.audio.playlist == null || this.audio.cacheService == null) {
			return new Boolean(changed);
		}
		
		// Both settings are read once per run, so a change made during a sync only takes effect on
		// the next run.
		boolean audioAutoDelete = CacheSettings.isCacheEnabled();
		boolean audioAutoDownload = CacheSettings.isAutoDownload();
		
		if (this.audio.audioService != null) {
		
			Playlist audioPlaylist = this.audio.audioService.getPlaylist();
			boolean isPlaylistMatch = this.audio.playlist.isSamePlaylist(audioPlaylist);
			
			// An empty item is used when the service plays another playlist, so no entry counts as
			// current.
			AudioItem currentItem = isPlaylistMatch ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
		
			int playlistSize = this.audio.playlist.size();
			
			// Cancellation is checked every pass so a cancelled sync stops early.
			for (int ix = 0; ix < playlistSize && !isCancelled(); ix++) {
				AudioItem item = this.audio.playlist.getItem(ix);
				
				if (item != null) {
					
					String itemId = item.getUri();
					
					boolean isCurrentItem = item.isSameAs(currentItem);
					
					boolean isItemActive;
					
					if (this.audio.cacheService.hasItem(itemId) == true) {
						
						CacheItem cacheItem = this.audio.cacheService.getItem(itemId);

						if (cacheItem.isDownloaded()) {
							// With caching off, every downloaded entry loses its downloaded mark;
							// with it on, only those whose file is not in the cache.
							isItemActive = audioAutoDelete ? this.audio.isCached(itemId) : false;
							
							if (isItemActive == false) {
								this.audio.cacheService.setDownloaded(itemId, false);
								changed = true;
							}
						}
						
						CacheState itemState = cacheItem.getState();
						
						// Because of the else-if, a queued entry is never stopped here. Live
						// streams and non-cacheable items stay queued.
						if (audioAutoDownload && itemState == CacheState.QUEUED) {
							if (item.isCacheable() && item.getType().isLiveStream() == false) {
								this.audio.cacheService.download(item.getUri(), false, false);
							}
						} else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING || itemState == CacheState.PAUSED) {								
							// For example, an entry marked PLAYING while the service plays another
							// playlist becomes STOPPED and sets changed.
							isItemActive = isPlaylistMatch && isCurrentItem;
							if (isItemActive == false) {
								this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
								changed = true;
							}
						} 
					}
					
					// Only the current item gets a live playing, streaming or paused status.
					isItemActive = isPlaylistMatch && isCurrentItem;
			
					if (isItemActive == false) {
						continue;
					}

					// The status is written even when it already matches, so a playing or paused
					// current item always reports a change and refreshes the list. If the service
					// is neither playing nor paused, the status is left as it is.
					if (this.audio.audioService.isPlaying()) {
						if (this.audio.audioService.isStreaming()) {
							this.audio.cacheService.setStatus(itemId, CacheState.STREAMING);
							changed = true;
						} else {
							this.audio.cacheService.setStatus(itemId, CacheState.PLAYING);
							changed = true;
						}
					} else if (this.audio.audioService.isPaused()) {
						this.audio.cacheService.setStatus(itemId, CacheState.PAUSED);
						changed = true;
					}
				}
			}			
		} else {
			// Without an audio service, playback states are left untouched and only downloaded
			// marks are reconciled.
			int playlistSize = this.audio.playlist.size();
			
			for (int ix = 0; ix < playlistSize && !isCancelled(); ix++) {
				AudioItem item = this.audio.playlist.getItem(ix);
				
				if (item != null) {
					boolean isItemActive;
					
					String itemId = item.getUri();
					
					CacheItem cacheItem;

					if (this.audio.cacheService.hasItem(itemId) == true) {
						cacheItem = this.audio.cacheService.getItem(itemId);

						if (cacheItem.isDownloaded()) {
							isItemActive = audioAutoDelete ? this.audio.isCached(itemId) : false;
							
							if (isItemActive == false) {
								this.audio.cacheService.setDownloaded(itemId, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}

	/**
	 * Nothing needs undoing, and the adapter is not refreshed after a cancel.
	 */
	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		
		// This runs in the UI thread	
		
		Boolean changed = (Boolean)result;
		
		// No adapter refresh after cancellation or when nothing changed.
		if (isCancelled() || !changed) {
			return;
		}
		
		// The cast requires the list adapter to be a BaseAdapter.
		BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

/*
 * Reconciles cache records with the playlist of an Audio85691 off the UI thread, then refreshes
 * the list on the UI thread if any record changed. For each playlist item with a cache record, it
 * drops stale downloaded marks, starts downloads for queued items when auto-download is on, and
 * sets the play state of the item the player is on.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
	
	/**
	 * This field must be set before execute, since doInBackground reads it with no null check.
	 */
	Audio85691 audio;

	protected final Object doInBackground(Object[] params) {
		// This runs in a background thread
		
		boolean changed = false;
		
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the adapter is left alone.
		if (this.audio.playlist == null || this.audio.audioCacheService == null) {
			return new Boolean(changed);
		}
		
		boolean audioAutoDelete = CacheSettings.isCacheEnabled();
		boolean audioAutoDownload = CacheSettings.isAutoDownload();
		
		if (this.audio.audioService != null) {
		
			Playlist audioPlaylist = this.audio.audioService.getPlaylist();
			boolean isPlaylistMatch = this.audio.playlist.isSamePlaylist(audioPlaylist);
			
			// When the playlists differ, isPlaylistMatch alone keeps every item from being treated
			// as active.
			AudioItem currentItem = isPlaylistMatch ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
		
			int playlistSize = this.audio.playlist.size();
			
			for (int ix = 0; ix < playlistSize && !isCancelled(); ix++) {
				AudioItem item = this.audio.playlist.getItem(ix);
				
				if (item != null) {
					
					String itemId = item.getUri();
					
					boolean isCurrentItem = item.isSameAs(currentItem);
					
					boolean isItemActive;
					
					if (this.audio.audioCacheService.hasItem(itemId) == true) {
						
						CacheItem cacheItem = this.audio.audioCacheService.getItem(itemId);

						if (cacheItem.isDownloaded()) {
							// With caching off, every downloaded entry is marked not downloaded;
							// with it on, only those whose file is not in the cache are.
							isItemActive = audioAutoDelete ? this.audio.isCached(itemId) : false;
							
							if (isItemActive == false) {
								this.audio.audioCacheService.setDownloaded(itemId, false);
								changed = true;
							}
						}
						
						CacheState itemState = cacheItem.getState();
						
						// Queued items go to download only when they are cacheable and not a live
						// stream; a PLAYING or STREAMING item that is not the player's current one
						// is reset to STOPPED.
						if (audioAutoDownload && itemState == CacheState.QUEUED) {
							if (item.isCacheable() && item.getType().isLiveStream() == false) {
								this.audio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {								
							isItemActive = isPlaylistMatch && isCurrentItem;
							if (isItemActive == false) {
								this.audio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
								changed = true;
							}
						} 
					}
					
					// This is recomputed because the branch above may have overwritten it; every
					// item the player is not on, cached or not, stops here.
					isItemActive = isPlaylistMatch && isCurrentItem;
			
					if (isItemActive == false) {
						continue;
					}

					// The current item's status follows the player: STREAMING or PLAYING while
					// playing, PAUSED while paused, and unchanged otherwise.
					if (this.audio.audioService.isPlaying()) {
						if (this.audio.audioService.isStreaming()) {
							this.audio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
							changed = true;
						} else {
							this.audio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
							changed = true;
						}
					} else if (this.audio.audioService.isPaused()) {
						this.audio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
						changed = true;
					}
				}
			}			
		} else {
			// Without a playback service, only the downloaded-mark rule runs.
			int playlistSize = this.audio.playlist.size();
			
			for (int ix = 0; ix < playlistSize && !isCancelled(); ix++) {
				AudioItem item = this.audio.playlist.getItem(ix);
				
				if (item != null) {
					boolean isItemActive;
					
					String itemId = item.getUri();
					
					CacheItem cacheItem;

					if (this.audio.audioCacheService.hasItem(itemId) == true) {
						cacheItem = this.audio.audioCacheService.getItem(itemId);

						if (cacheItem.isDownloaded()) {
							isItemActive = audioAutoDelete ? this.audio.isCached(itemId) : false;
							
							if (isItemActive == false) {
								this.audio.audioCacheService.setDownloaded(itemId, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		
		// This runs in the UI thread	
		
		Boolean changed = (Boolean)result;
		
		// Cancelled or unchanged runs skip the redraw.
		if (isCancelled() || !changed) {
			return;
		}
		
		BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

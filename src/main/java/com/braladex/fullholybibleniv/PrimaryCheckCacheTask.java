package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries into line with the settings and the playback service, returning whether
 * anything changed so the list is redrawn.
 */
final class PrimaryCheckCacheTask extends AsyncTask {
		Audio85699 audio;
		@Override
	    protected final Object doInBackground(Object[] none) {
			boolean modified = false;
			
			// Without a playlist or cache service there is nothing to check, so the result is
			// false.
			if(audio.playlist == null || audio.audioCacheService == null) {
				return new Boolean(modified);
			}
			
			// The settings are read once, so the whole pass uses the same values even if they
			// change during it.
			final boolean cacheEnabledState = CacheSettings.isCacheEnabled();
			final boolean prefetchEnabledState = CacheSettings.isAutoDownload();
			
			if(audio.audioService != null) {
				// Check if current playlist matches what's in AudioService
				final boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				
				// Current item of the service, or an empty item if the playlists differ
				final AudioItem currentItem;
				// When the playlists differ, an empty item is used so that no entry matches as
				// current.
				if(samePlaylist) {
					currentItem = audio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				
				int size = audio.playlist.size();
				for (int i = 0; i < size; i++) {
					// Check for task cancellation
					if(isCancelled()) break;
					
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					final String path = item.getUri();
					final boolean current = item.isSameAs(currentItem);
					
					if (audio.audioCacheService.hasItem(path)) {
						// If caching is disabled OR track has been removed from pinned tracks
						// ensure file is NOT in the cache
						final CacheItem cacheItem = audio.audioCacheService.getItem(path);
						if (cacheItem.isDownloaded()) {
							// A pinned entry is unpinned when caching is off or the track is no
							// longer in the pinned set.
							if(!cacheEnabledState || !audio.isCached(path)) {
								audio.audioCacheService.setDownloaded(path, false);
								modified = true;
							}
						}
						
						final CacheState status = cacheItem.getState();
						
						// Only queued remote tracks without a local file are downloaded, and only
						// while prefetch is enabled.
						if (prefetchEnabledState && status == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								audio.audioCacheService.download(item.getUri(), 
									false, false);
							}
						} else if (status == CacheState.PLAYING ||
									status == CacheState.STREAMING) {
							// ensure status is accurate...are we really playing?
							if (!samePlaylist || !current) {
								audio.audioCacheService.setStatus(path, CacheState.STOPPED);
								modified = true;
							}
						}
					}
						
					// Applied after the cache check, so the current item gets its state even if
					// the cache had no entry for it.
					if (samePlaylist && current) {
				        // ensure status is correct.... if its the current file
						// and we're playing, ensure status is Playing, etc
	                    if(audio.audioService.isPlaying()) {
	                        if(audio.audioService.isStreaming()) {
							    audio.audioCacheService.setStatus(path, CacheState.STREAMING);
								modified = true;
						    } else { // implied else for streaming == false
								audio.audioCacheService.setStatus(path, CacheState.PLAYING);
								modified = true;
						    }
	                    } else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(path, CacheState.PAUSED);
							modified = true;
						}
					}
				}
			} else {
				// No AudioService - manage pinned tracks
				int size = audio.playlist.size();
				for (int i = 0; i < size; i++) {
					// Check for task cancellation
					if(isCancelled()) break;
					
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					final String path = item.getUri();
					if (audio.audioCacheService.hasItem(path)) {
						final CacheItem cacheItem = audio.audioCacheService.getItem(path);
						if (cacheItem.isDownloaded()) {
							// If caching is disabled or track not in pinned tracks, unpin it
							if (!cacheEnabledState || !audio.isCached(path)) {
								audio.audioCacheService.setDownloaded(path, false);
								modified = true;
							}
						}
					}
				}
			}
			return new Boolean(modified);
		}		
		
		@Override
		protected final void onPostExecute(final Object result) {
			// Check if task was cancelled before updating UI
			if (isCancelled()) {
				return;
			}
			
			boolean modified = ((Boolean)result).booleanValue();
			if(modified) {
				// Assumes the list adapter is a BaseAdapter; the list is redrawn only when
				// something changed.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
    
		@Override
		protected final void onCancelled() {
			// No UI updates to perform
		}
	}

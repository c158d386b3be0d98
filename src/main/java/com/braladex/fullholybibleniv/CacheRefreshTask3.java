package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache service's flags with the playlist in the background; returns true if any
 * entry changed.
 */
final class CacheRefreshTask3 extends AsyncTask<Void, Void, Boolean> {
	Audio85728 activity;
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		
		// With no playlist or no cache service there is nothing to do, and the result is false.
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			final boolean keepCached = CacheSettings.keepCached();
			final boolean queueCached = CacheSettings.queueCached();
			
			if (this.activity.audioService != null) {
				// The service's current item is used only when it plays this same playlist;
				// otherwise no item counts as current.
				final boolean playlistsEqual = this.activity.playlist.isEqualTo(this.activity.audioService.getPlaylist());
				AudioItem currentAudioItem = playlistsEqual ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int count = this.activity.playlist.size();

				// The loop also stops on cancellation, leaving later items untouched.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					final AudioItem item = this.activity.playlist.getItem(i);
					
					if (item != null) {
						final String dataSourceId = item.getDataSourceId();
						final boolean finalCurrentAudioItem = item.isSameAs(currentAudioItem);
						
						if (this.activity.cacheService.contains(dataSourceId)) {
							final CacheItem cacheItem = this.activity.cacheService.get(dataSourceId);
							
							if (cacheItem.isCached()) {
								// A cached entry is unflagged when keeping is turned off or it
								// falls outside the recent-days window.
								if (!keepCached || !this.activity.wasWithinLastDays(dataSourceId)) {
									this.activity.cacheService.setCached(dataSourceId, false);
									changed = true;
								}
							}							
						
							// Items the service is no longer playing are flagged as stopped in the cache map.
							final CacheState cacheState = cacheItem.getState();
								
							// A queued remote item with no local copy is put back in the queue.
							if (queueCached && cacheState == CacheState.QUEUED) {
								if (item.isRemote() && !item.getLocalSource().isAvailable()) {
									this.activity.cacheService.enqueue(item.getDataSourceId(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A playing or streaming mark survives only on the service's
								// current item.
								if (!playlistsEqual || !finalCurrentAudioItem) {
									this.activity.cacheService.setState(dataSourceId, CacheState.STOPPED);
									changed = true;
								}
							}						

						}
				
						// The current item's state is then rewritten from what the service
						// reports, overriding the STOPPED set above.
						if (playlistsEqual && finalCurrentAudioItem) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.cacheService.setState(dataSourceId, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.cacheService.setState(dataSourceId, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setState(dataSourceId, CacheState.PAUSED);
								changed = true;
							}
						}		
					}
				}
			} else {
				// Without the audio service, only the cached-flag pruning runs; play states are
				// left untouched.
				final int count = this.activity.playlist.size();

				for (int i = 0; i < count && !this.isCancelled(); i++) {
					final AudioItem item = this.activity.playlist.getItem(i);
					
					if (item != null) {
						final String dataSourceId = item.getDataSourceId();						
						
						if (this.activity.cacheService.contains(dataSourceId)) {
							final CacheItem cacheItem = this.activity.cacheService.get(dataSourceId);
							
							if (cacheItem.isCached()) {
								if (!keepCached || !this.activity.wasWithinLastDays(dataSourceId)) {
									this.activity.cacheService.setCached(dataSourceId, false);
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
	protected void onCancelled() {
		// NO OP
	}

	@Override
	protected void onPostExecute(final Boolean changed) {
		// The list is redrawn only when something changed and the task was not cancelled.
		if (!this.isCancelled() && changed.booleanValue()) {
			final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}

}

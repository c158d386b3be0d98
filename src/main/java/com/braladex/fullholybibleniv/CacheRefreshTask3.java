/*
 * Brings the cache service's per-item entries in line with the current playlist off the UI thread,
 * then redraws the list if anything changed. With the audio service bound, it clears stale
 * downloaded flags and requeues queued cacheable items. It also stops entries that are not the
 * item now playing, and marks the current item as streaming, playing or paused. Without the
 * service, only the downloaded flags are checked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask<Void, Void, Boolean> {
	/**
	 * There is no constructor, so the caller must assign this before execute; if it is null,
	 * doInBackground throws.
	 */
	Audio85728 activity;
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		
		if (this.activity.mPlaylist != null && this.activity.mAudioCache != null) {
			final boolean keepCached = CacheSettings.isCacheEnabled();
			final boolean queueCached = CacheSettings.isAutoDownload();
			
			if (this.activity.mAudio != null) {
				final boolean playlistsEqual = this.activity.mPlaylist.isSamePlaylist(this.activity.mAudio.getPlaylist());
				// When the service holds a different playlist, AudioItem.empty() takes the place
				// of the current item. Every later use also requires playlistsEqual, so no entry
				// is treated as current.
				AudioItem currentAudioItem = playlistsEqual ? this.activity.mAudio.getCurrentItem() : AudioItem.empty();
				
				final int count = this.activity.mPlaylist.size();

				for (int i = 0; i < count && !this.isCancelled(); i++) {
					final AudioItem item = this.activity.mPlaylist.getItem(i);
					
					if (item != null) {
						final String dataSourceId = item.getUri();
						final boolean finalCurrentAudioItem = item.isSameAs(currentAudioItem);
						
						// Only entries the cache already knows are corrected here, but the status
						// update for the current item below runs whether or not the cache knows
						// it.
						if (this.activity.mAudioCache.hasItem(dataSourceId)) {
							final CacheItem cacheItem = this.activity.mAudioCache.getItem(dataSourceId);
							
							if (cacheItem.isDownloaded()) {
								// A cached entry is unflagged when the cache is off or its file
								// is gone.
								if (!keepCached || !this.activity.isCachedFile(dataSourceId)) {
									this.activity.mAudioCache.setDownloaded(dataSourceId, false);
									changed = true;
								}
							}							
						
							// Items the service is no longer playing are flagged as stopped in the cache map.
							final CacheState cacheState = cacheItem.getState();
								
							// A queued item that can be cached and is not a live stream is put back in the queue.
							if (queueCached && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									this.activity.mAudioCache.download(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Example: if the service plays another playlist, playlistsEqual
								// is false, so every PLAYING or STREAMING entry in this list
								// becomes STOPPED.
								if (!playlistsEqual || !finalCurrentAudioItem) {
									this.activity.mAudioCache.setStatus(dataSourceId, CacheState.STOPPED);
									changed = true;
								}
							}						

						}
				
						// The current item's status is set on every run while it plays or is
						// paused, so changed is true then even if the status was already right.
						if (playlistsEqual && finalCurrentAudioItem) {
							if (this.activity.mAudio.isPlaying()) {
								if (this.activity.mAudio.isStreaming()) {
									this.activity.mAudioCache.setStatus(dataSourceId, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.mAudioCache.setStatus(dataSourceId, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.mAudio.isPaused()) {
								this.activity.mAudioCache.setStatus(dataSourceId, CacheState.PAUSED);
								changed = true;
							}
						}		
					}
				}
			} else {
				// Without a bound audio service, playback states are left untouched; only the
				// downloaded flags are corrected.
				final int count = this.activity.mPlaylist.size();

				for (int i = 0; i < count && !this.isCancelled(); i++) {
					final AudioItem item = this.activity.mPlaylist.getItem(i);
					
					if (item != null) {
						final String dataSourceId = item.getUri();						
						
						if (this.activity.mAudioCache.hasItem(dataSourceId)) {
							final CacheItem cacheItem = this.activity.mAudioCache.getItem(dataSourceId);
							
							if (cacheItem.isDownloaded()) {
								if (!keepCached || !this.activity.isCachedFile(dataSourceId)) {
									this.activity.mAudioCache.setDownloaded(dataSourceId, false);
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
		// A cancelled task never touches the adapter.
		if (!this.isCancelled() && changed.booleanValue()) {
			final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}

}

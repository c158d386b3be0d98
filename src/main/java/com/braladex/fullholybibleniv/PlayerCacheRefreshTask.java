package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that validates cache entries against current settings
 * and updates the cache status for each playlist item.
 */
final class PlayerCacheRefreshTask extends AsyncTask {

	/**
	 * Activity reference used for cache operations and UI updates.
	 * Must be set before task execution.
	 */
	Audio85695 activity;

	/**
	 * Cancellation handler - no special actions needed.
	 */
	@Override
	protected final void onCancelled() {

	}

	/**
	 * Performs cache maintenance in the background.
	 * Checks cache settings, validates items and updates cache status
	 * to reflect the playback state.
	 * 
	 * @param params Unused parameters array
	 * @return Boolean indicating if any cache entries were modified
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// Becomes true as soon as any entry is changed. onPostExecute refreshes the list only in
		// that case.
		boolean refreshFlag = false;

		// Skip processing if no playlist or cache service
		if(activity.playlist != null && activity.cacheService != null) {
			// Get current caching settings
			boolean isEnabled = CacheSettings.isCacheEnabled();

			// Read once per run, so a settings change during the loop takes effect on the next
			// refresh.
			boolean clearQueue = CacheSettings.isAutoDownload();

			// With no audio service there is no playback state to mirror, so the else branch only
			// checks cached flags.
			if(activity.audioService != null) {
				// If playing from our playlist, track the current item
				boolean playingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				// Outside our playlist, AudioItem.empty() is used so that isSameAs matches no
				// item.
				AudioItem currentItem;
				if(playingPlaylist) {
					currentItem = activity.audioService.getCurrentItem();
				} else
					currentItem = AudioItem.empty();

				// The size is read once. If the playlist changes during the loop, the count is not
				// adjusted.
				int itemCount = activity.playlist.size();

				// Process each playlist item to update cache status
				for(int i = 0; i < itemCount; i++) {
					// Handle task cancellation
					if(this.isCancelled())
						break;

					// Get playlist item and its URL key
					AudioItem item = activity.playlist.getItem(i);

					// Null slots are skipped so getUri is never called on them.
					if(item == null)
						continue;

					// The item URL is the key for every cache service lookup below.
					String htmlUrl = item.getUri();

					// Computed before the cache lookup, because it is needed for items with no
					// cache entry too.
					boolean sameTrack = item.isSameAs(currentItem);

					// Items absent from the cache skip validation but can still get a live status
					// below.
					if(activity.cacheService.hasItem(htmlUrl)) {
						// The entry fetched here supplies both the cached flag and the status
						// checked below.
						CacheItem cacheItem = activity.cacheService.getItem(htmlUrl);

						// Remove cache item if it doesn't meet current settings criteria
						if(cacheItem.isDownloaded() && !(isEnabled && Audio85695.isCached(activity, htmlUrl))) {
							// Drops the cached flag when caching is off or the file is not in the
							// cache.
							activity.cacheService.setDownloaded(htmlUrl, false);
							refreshFlag = true;
						}

						// The status comes from the entry fetched above, so it reflects the state
						// before this pass.
						CacheState queueStatus = cacheItem.getState();
						// Only cacheable items that are not live streams are downloaded, and without
						// setting refreshFlag.
						if(clearQueue && queueStatus == CacheState.QUEUED) {
							// Download the queued item
							if(item.isCacheable() && !item.getType().isLiveStream())
								activity.cacheService.download(item.getUri(), false, false);
						} else if((queueStatus == CacheState.PLAYING || queueStatus == CacheState.STREAMING) && !(playingPlaylist && sameTrack)) {
							// Only the current track may be shown as playing
							activity.cacheService.setStatus(htmlUrl, CacheState.STOPPED);
							// For example, a track left at PLAYING after another one started
							// becomes STOPPED here.
							refreshFlag = true;
						}
					}

					// Update playback state for the current track
					if(!(playingPlaylist && sameTrack))
						continue;

					// Update status based on current playback state
					if(activity.audioService.isPlaying()) {
						// Streaming takes priority over PLAYING whenever the service is playing.
						if(activity.audioService.isStreaming()) {
							activity.cacheService.setStatus(htmlUrl, CacheState.STREAMING);
							refreshFlag = true;
						} else {
							activity.cacheService.setStatus(htmlUrl, CacheState.PLAYING);
							refreshFlag = true;
						}
					} else if(activity.audioService.isPaused()) {
						// If the service is neither playing nor paused, the current track's status
						// is left as set above.
						activity.cacheService.setStatus(htmlUrl, CacheState.PAUSED);
						refreshFlag = true;
					}
				}
			} else {
				// This branch runs only without an audio service. It validates cached flags and
				// never touches statuses.
				int itemCount = activity.playlist.size();

				// Process each playlist item to update cache status
				for(int i = 0; i < itemCount; i++) {
					// Handle task cancellation
					if(this.isCancelled())
						break;

					// Get playlist item and its URL key
					AudioItem item = activity.playlist.getItem(i);

					// Null slots are skipped so getUri is never called on them.
					if(item == null)
						continue;

					// The URL keys the cache lookup.
					String htmlUrl = item.getUri();

					// Validate cache item against current settings
					if(activity.cacheService.hasItem(htmlUrl)) {
						// Get cache item for this URL
						CacheItem htmlItem = activity.cacheService.getItem(htmlUrl);

						// Remove cache item if it doesn't meet current settings criteria
						if(htmlItem.isDownloaded() && !(isEnabled && Audio85695.isCached(activity, htmlUrl))) {
							// Same rule as the branch with a service: disabled caching or a file
							// missing from the cache clears the flag.
							activity.cacheService.setDownloaded(htmlUrl, false);
							refreshFlag = true;
						}
					}
				}
			}			
		}

		// Return whether any cache items were modified
		return new Boolean(refreshFlag);
	}

	/**
	 * Updates the UI if cache items were modified.
	 * Notifies the adapter of data changes.
	 * 
	 * @param result Boolean indicating if any cache entries were modified
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// doInBackground always returns a non-null Boolean, so unboxing here does not fail.
		Boolean cacheUpdated = (Boolean) result;

		// Only update UI if task completed and made changes
		if(!this.isCancelled() && cacheUpdated) { 
			// The adapter can be null before the list is set up, and then nothing is refreshed.
			BaseAdapter mPlaylistAdapter = (BaseAdapter) activity.getListAdapter();
			// Notify adapter to refresh the list
			if(mPlaylistAdapter != null)
				mPlaylistAdapter.notifyDataSetChanged();
		}
	}
}

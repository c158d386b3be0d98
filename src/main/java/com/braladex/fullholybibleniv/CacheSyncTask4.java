package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task that brings the cache state of the playlist items in line with the player and the cached files.
 */
final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {

	Audio85732 activity;

	protected final Object doInBackground(Object[] params) {
		boolean setsChanged = false;

		// With no playlist the result is false. With a playlist but no cache service it also falls
		// through to false.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null && activity.cacheService == null) {
				setsChanged = false;
			} else {
				return new Boolean(setsChanged);
			}
		} else {
			boolean isCacheEnabled = CacheSettings.isCacheEnabled();
			boolean isOfflineEnabled = CacheSettings.isOfflineEnabled();

			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				// For a different playlist an empty item is used, so no entry counts as the
				// current item.
				AudioItem currentItem = !isCurrentPlaylist ? AudioItem.emptyItem() : activity.audioService.getCurrentItem();

				int itemCount = activity.playlist.size();
				int i = 0;

				// Checks for cancellation before each item, so a cancelled task stops partway
				// through the playlist.
				while (i < itemCount && !isCancelled()) {
					AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						String url = item.getUrl();
						boolean isCurrentItem = item.isSameItem(currentItem);

						if (activity.cacheService.hasItem(url)) {
							CacheItem cacheItem = activity.cacheService.getItem(url);

							// A downloaded flag is cleared when caching is off or the cached file
							// is gone.
							if (cacheItem.isDownloaded() && (!isCacheEnabled || !activity.hasCachedFile(url))) {
								activity.cacheService.setDownloaded(url, false);
								setsChanged = true;
							}

							CacheState cacheState = cacheItem.getState();
							// In offline mode a queued remote item with no local file starts its
							// download again. This alone does not set setsChanged.
							if (isOfflineEnabled && cacheState == CacheState.QUEUED) {
								if (item.isRemote() && !item.getLocation().exists()) {
									activity.cacheService.download(item.getUrl(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								if (!isCurrentPlaylist || !isCurrentItem) {
									activity.cacheService.setStatus(url, CacheState.STOPPED);
									setsChanged = true;
								}
							}
						}

						// Sets the current item to STREAMING, PLAYING or PAUSED from the player.
						// It does this even when the cache service has no entry for it.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(url, CacheState.STREAMING);
									setsChanged = true;
								} else {
									activity.cacheService.setStatus(url, CacheState.PLAYING);
									setsChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(url, CacheState.PAUSED);
								setsChanged = true;
							}
						}
					}

					i++;
				}
			} else {
				// With no audio service only the downloaded flags are checked; play states are
				// left as they are.
				int itemCount = activity.playlist.size();

				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						String audioUrl = item.getUrl();

						if (activity.cacheService.hasItem(audioUrl)) {
							CacheItem cacheItem = activity.cacheService.getItem(audioUrl);

							if (cacheItem.isDownloaded() && (!isCacheEnabled || !activity.hasCachedFile(audioUrl))) {
								activity.cacheService.setDownloaded(audioUrl, false);
								setsChanged = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(setsChanged);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object resultObj) {
		boolean changed = ((Boolean) resultObj).booleanValue();

		// The list is redrawn only when something changed and the task was not cancelled.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

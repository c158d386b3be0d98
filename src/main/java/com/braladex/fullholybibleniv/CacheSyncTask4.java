/*
 * Brings the cache records of each playlist item in line with the player and the files on disk, in
 * the background, then refreshes the list if anything changed. doInBackground reads the activity's
 * playlist, cache service and player. It clears downloaded marks that the settings or the cached
 * files no longer back, resets play-state marks on items the player is not on, and sets the
 * current item's state from the player. Its Boolean result goes to onPostExecute, which notifies
 * the list adapter only when the result is true and the task was not cancelled.
 */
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

		// With no playlist or no cache service there is nothing to reconcile, and both paths of
		// this branch end by returning false.
		if (activity.mPlaylist == null || activity.mAudioCache == null) {
			if (activity.mPlaylist != null && activity.mAudioCache == null) {
				setsChanged = false;
			} else {
				return new Boolean(setsChanged);
			}
		} else {
			boolean isCacheEnabled = CacheSettings.isCacheEnabled();
			boolean isOfflineEnabled = CacheSettings.isAutoDownload();

			if (activity.mAudio != null) {
				boolean isCurrentPlaylist = activity.mPlaylist.isSamePlaylist(activity.mAudio.getPlaylist());

				// Outside the player's playlist, items are compared against AudioItem.empty()
				// instead of the player's current item.
				AudioItem currentItem = !isCurrentPlaylist ? AudioItem.empty() : activity.mAudio.getCurrentItem();

				int itemCount = activity.mPlaylist.size();
				int i = 0;

				// isCancelled is checked before each item, so a cancel stops the loop between
				// items and any changes already made stay.
				while (i < itemCount && !isCancelled()) {
					AudioItem item = activity.mPlaylist.getItem(i);

					if (item != null) {
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);

						if (activity.mAudioCache.hasItem(url)) {
							CacheItem cacheItem = activity.mAudioCache.getItem(url);

							// A downloaded mark is cleared when caching is off or the file is no
							// longer cached. For example, caching on but isCachedFile false clears
							// the mark and sets setsChanged.
							if (cacheItem.isDownloaded() && (!isCacheEnabled || !activity.isCachedFile(url))) {
								activity.mAudioCache.setDownloaded(url, false);
								setsChanged = true;
							}

							CacheState cacheState = cacheItem.getState();
							// With auto-download on, a queued cacheable item that is no live stream
							// starts its download again. This alone does not set setsChanged.
							if (isOfflineEnabled && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									activity.mAudioCache.download(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on an item the player is not on is
								// reset to STOPPED.
								if (!isCurrentPlaylist || !isCurrentItem) {
									activity.mAudioCache.setStatus(url, CacheState.STOPPED);
									setsChanged = true;
								}
							}
						}

						// The current item gets STREAMING or PLAYING while the player plays, and
						// PAUSED while it is paused. Otherwise its mark stays as it is.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.mAudio.isPlaying()) {
								if (activity.mAudio.isStreaming()) {
									activity.mAudioCache.setStatus(url, CacheState.STREAMING);
									setsChanged = true;
								} else {
									activity.mAudioCache.setStatus(url, CacheState.PLAYING);
									setsChanged = true;
								}
							} else if (activity.mAudio.isPaused()) {
								activity.mAudioCache.setStatus(url, CacheState.PAUSED);
								setsChanged = true;
							}
						}
					}

					i++;
				}
			} else {
				// Without a player only the downloaded marks are checked, and play-state marks
				// stay untouched.
				int itemCount = activity.mPlaylist.size();

				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = activity.mPlaylist.getItem(i);

					if (item != null) {
						String audioUrl = item.getUri();

						if (activity.mAudioCache.hasItem(audioUrl)) {
							CacheItem cacheItem = activity.mAudioCache.getItem(audioUrl);

							if (cacheItem.isDownloaded() && (!isCacheEnabled || !activity.isCachedFile(audioUrl))) {
								activity.mAudioCache.setDownloaded(audioUrl, false);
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

		// A cancelled task or an unchanged set skips the refresh, and so does a missing adapter.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

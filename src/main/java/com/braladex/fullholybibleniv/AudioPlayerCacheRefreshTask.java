/*
 * Walks every item of the activity's playlist on a background thread and checks each one against
 * the cache service. Downloaded flags are cleared for tracks the activity no longer keeps. With a
 * bound player, three more updates happen: queued entries may start downloading, stale PLAYING or
 * STREAMING marks become STOPPED, and the current item takes the player's state. Back on the UI
 * thread, a true result makes the list adapter redraw.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player; yields whether anything changed
final class AudioPlayerCacheRefreshTask extends AsyncTask<Object, Integer, Object> {

	/**
	 * Set by the caller before execute. It is dereferenced without a null check in both
	 * doInBackground and onPostExecute.
	 */
	Audio85708 activity;

	@Override
	protected Object doInBackground(Object... params) {
		boolean changed = false;
		// With no playlist or no cache service, the task returns false and does no work.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return changed;
		}
		boolean keepCache = CacheSettings.isCacheEnabled();
		boolean autoDownload = CacheSettings.isAutoDownload();
		if (activity.audioService != null) {
			boolean listMatches = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			// When the player holds a different playlist, AudioItem.empty() is used as the current
			// item, and listMatches is false anyway, so no entry here counts as current.
			AudioItem currentItem = listMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int i = 0;
			int count = activity.playlist.size();
			// Checking isCancelled on each step lets cancel stop the walk between items; the
			// partial result is then discarded in onPostExecute.
			while (i < count && !isCancelled()) {
				AudioItem item = activity.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					boolean matchesCurrent = item.isSameAs(currentItem);
					if (activity.audioCacheService.hasItem(key)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(key);
						// A downloaded flag survives only when caching is enabled and
						// isTrackCached agrees. For example, with caching off the flag is cleared
						// whatever isTrackCached says.
						if (cacheItem.isDownloaded() && !(keepCache && activity.isTrackCached(key))) {
							activity.audioCacheService.setDownloaded(key, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// Auto-download acts only on QUEUED entries whose item is cacheable and
						// not a live stream, and the call's return is not counted as a change.
						if (autoDownload && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLiveStream()) {
								activity.audioCacheService.download(item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!listMatches || !matchesCurrent)) {
							activity.audioCacheService.setStatus(key, CacheState.STOPPED);
							changed = true;
						}
					}
					// For the current item, a playing player sets STREAMING or PLAYING and a
					// paused player sets PAUSED. Any other player state leaves the entry's status
					// as it was.
					if (listMatches && matchesCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setStatus(key, CacheState.STREAMING);
								changed = true;
							} else {
								activity.audioCacheService.setStatus(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
				i++;
			}
			return changed;
		}
		// Without a bound audio service, only the downloaded flags are checked, with the same keep
		// rule as above.
		int i = 0;
		int count = activity.playlist.size();
		while (i < count && !isCancelled()) {
			AudioItem item = activity.playlist.getItem(i);
			if (item != null) {
				String key = item.getUri();
				if (activity.audioCacheService.hasItem(key)) {
					CacheItem cacheItem = activity.audioCacheService.getItem(key);
					if (cacheItem.isDownloaded() && !(keepCache && activity.isTrackCached(key))) {
						activity.audioCacheService.setDownloaded(key, false);
						changed = true;
					}
				}
			}
			i++;
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean changed = (Boolean) result;
		// A cancelled task or an unchanged result leaves the list alone; otherwise
		// notifyDataSetChanged redraws the rows with the new cache states.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}

/*
 * Walks the Audio85704 playlist in the background and writes cache records, then redraws the list
 * on the UI thread if any record changed. Downloaded flags are cleared unless kept, and queued
 * items start downloading when auto-download is on. Stale PLAYING or STREAMING entries become
 * STOPPED, and the current track gets its live status. Without a playback service, only the
 * downloaded flags are handled.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Reconciles cache state with current playback state.
final class CacheSyncTask8 extends AsyncTask {
	/**
	 * Must be set before execute; doInBackground reads it without a null check.
	 */
	Audio85704 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean keepPending = CacheSettings.isCacheEnabled();
			boolean queueMode = CacheSettings.isAutoDownload();
			if (activity.audioService != null) {
				boolean inPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service holds another playlist, inPlaylist is false, and every use of
				// isCurrent is paired with it, so no item counts as current.
				AudioItem currentTrack = inPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = activity.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					String path = item.getUri();
					boolean isCurrent = item.isSameAs(currentTrack);
					if (activity.audioCacheService.hasItem(path)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(path);
						if (cacheItem.isDownloaded()) {
							// With keepPending on, items isCached reports keep their flag;
							// otherwise every flagged item is cleared.
							boolean pending = keepPending && activity.isCached(path);
							if (!pending) { activity.audioCacheService.setDownloaded(path, false); changed = true; }
						}
						CacheState state = cacheItem.getState();
						// A QUEUED item starts a download only with auto-download on, and only if
						// it is cacheable and not a live stream. This alone does not set changed.
						if (queueMode && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLiveStream()) activity.audioCacheService.download(item.getUri(), false, false);
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !isCurrent)) {
							activity.audioCacheService.setStatus(path, CacheState.STOPPED); changed = true;
						}
					}
					// This runs whether or not the cache holds the item. A service that is neither
					// playing nor paused leaves the current track's status as it was.
					if (inPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) { activity.audioCacheService.setStatus(path, CacheState.STREAMING); changed = true; }
							else { activity.audioCacheService.setStatus(path, CacheState.PLAYING); changed = true; }
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(path, CacheState.PAUSED); changed = true;
						}
					}
				}
			} else {
				// No playback service: only downloaded flags are reconciled, using the same keep
				// rule as above.
				int count = activity.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					String path = item.getUri();
					if (activity.audioCacheService.hasItem(path) && activity.audioCacheService.getItem(path).isDownloaded()) {
						boolean pending = keepPending && activity.isCached(path);
						if (!pending) { activity.audioCacheService.setDownloaded(path, false); changed = true; }
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task skips the redraw, and the adapter is notified only when a record
		// changed.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {
	}
}

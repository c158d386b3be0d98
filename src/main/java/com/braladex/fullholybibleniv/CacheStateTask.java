/*
 * Walks the activity's playlist in the background and writes cache records, then redraws the list
 * on the UI thread if any record changed. Downloaded flags are cleared unless kept, and queued
 * items start downloading when auto-download is on. Stale PLAYING or STREAMING entries become
 * STOPPED, and the current track gets its live status. Without a playback service, only the
 * downloaded flags are handled.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Reconciles cache state with current playback state.
final class CacheStateTask extends AsyncTask {
	/**
	 * Must be set before execute; doInBackground reads it without a null check.
	 */
	Audio85703 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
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
					if (activity.cacheService.hasItem(path)) {
						CacheItem cacheItem = activity.cacheService.getItem(path);
						if (cacheItem.isDownloaded()) {
							// With keepPending on, items isTrackCached reports keep their flag;
							// otherwise every flagged item is cleared.
							boolean pending = keepPending && Audio85703.isTrackCached(activity, path);
							if (!pending) { activity.cacheService.setDownloaded(path, false); changed = true; }
						}
						CacheState state = cacheItem.getState();
						// A QUEUED item starts a download only with auto-download on, and only if
						// it is cacheable and not a live stream. This alone does not set changed.
						if (queueMode && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLiveStream()) activity.cacheService.download(item.getUri(), false, false);
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !isCurrent)) {
							activity.cacheService.setStatus(path, CacheState.STOPPED); changed = true;
						}
					}
					// This runs whether or not the cache holds the item. A service that is neither
					// playing nor paused leaves the current track's status as it was.
					if (inPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) { activity.cacheService.setStatus(path, CacheState.STREAMING); changed = true; }
							else { activity.cacheService.setStatus(path, CacheState.PLAYING); changed = true; }
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(path, CacheState.PAUSED); changed = true;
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
					if (activity.cacheService.hasItem(path) && activity.cacheService.getItem(path).isDownloaded()) {
						boolean pending = keepPending && Audio85703.isTrackCached(activity, path);
						if (!pending) { activity.cacheService.setDownloaded(path, false); changed = true; }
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

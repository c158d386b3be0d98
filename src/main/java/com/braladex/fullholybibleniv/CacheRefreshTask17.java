/*
 * Brings the cache service's per-track records for an Audio85713 playlist in line with the cache
 * settings and the player state, off the UI thread. doInBackground walks the playlist items,
 * clearing stale cached flags, starting queued downloads and moving play states, and returns a
 * Boolean saying whether anything changed. onPostExecute then redraws the list on the UI thread.
 * Cancelling ends the loops at the next item and skips the redraw.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask17 extends AsyncTask {

	/**
	 * Must be assigned before execute, since doInBackground reads it at once.
	 */
	Audio85713 activity;

	protected final Object doInBackground(Object[] params) {
		boolean hasChanged = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean allowCaching = CacheSettings.isCacheEnabled();
			boolean allowStreaming = CacheSettings.isAutoDownload();

			if(activity.audioService != null) {

				// isCurrent is true only when the service holds this same playlist; only then can
				// any item here be the playing one.
				boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				AudioItem currentTrack;

				if (isCurrent) {
					currentTrack = activity.audioService.getCurrentItem();
				}
				else {
					// When another playlist is playing, an empty item is compared instead, and the
					// later isCurrent checks keep it from marking any track as playing.
					currentTrack = AudioItem.empty();
				}

				int size = activity.playlist.size();

				for (int i = 0; i < size && !isCancelled(); i++) {

					AudioItem item = activity.playlist.getItem(i);

					if (item != null) {

						String trackId = item.getUri();
						boolean trackIsCurrent = item.isSameAs(currentTrack);

						if (activity.audioCacheService.hasItem(trackId)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(trackId);

							// A cached track loses its cached flag when caching is not allowed now
							// or its cached file is gone.
							if (cacheItem.isDownloaded() && (!allowCaching || !activity.isCached(trackId))) {
								activity.audioCacheService.setDownloaded(trackId, false);
								hasChanged = true;
							}

							CacheState cacheState = cacheItem.getState();

							// A download starts only for a QUEUED record with auto download on,
							// and only for a cacheable item that is not a live stream; this does
							// not set hasChanged.
							if (allowStreaming && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && (!item.getType().isLiveStream())) {
									activity.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING record that is not this playlist's
								// playing track is reset; e.g. when playback moves from track 2 to
								// track 3, track 2 becomes STOPPED here and track 3 is updated
								// below.
								if (!isCurrent || !trackIsCurrent) {
									activity.audioCacheService.setStatus(trackId, CacheState.STOPPED);
									hasChanged = true;
								}
							}
						}

						// This runs even when the track has no cache record. A playing track gets
						// STREAMING or PLAYING, a paused one gets PAUSED, and any other player
						// state leaves it untouched.
						if (isCurrent && trackIsCurrent) {

							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(trackId, CacheState.STREAMING);
									hasChanged = true;
								}
								else {
									activity.audioCacheService.setStatus(trackId, CacheState.PLAYING);
									hasChanged = true;
								}
							}
							else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(trackId, CacheState.PAUSED);
								hasChanged = true;
							}
						}
					}
				}
			}
			else {
				// Without a player service, only stale cached flags are cleared; play states stay
				// as they are.
				int size = activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String trackId = item.getUri();
						if (activity.audioCacheService.hasItem(trackId)) {
							// Clean up items that shouldn't be cached but are
							CacheItem cacheItem = activity.audioCacheService.getItem(trackId);
							if (cacheItem.isDownloaded() && (!allowCaching || !activity.isCached(trackId))) {
								activity.audioCacheService.setDownloaded(trackId, false);
								hasChanged = true;
							}
						}
					}
				}
			}
		}
		else if (activity.playlist != null && activity.audioCacheService == null) {
			// With no cache service there is nothing to update. A null playlist also falls
			// through, so the result stays false.
			hasChanged = false;
		}
		// The boolean is boxed to a Boolean and reaches onPostExecute on the UI thread.
		return hasChanged;
	}

	protected final void onCancelled() {

	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;

		if (!isCancelled() && changed) {
			// The adapter must be a BaseAdapter for the cast below; notifyDataSetChanged redraws
			// the rows so the new cache states show.
			ListAdapter adapter = activity.getListAdapter();

			if (adapter != null) {
				BaseAdapter baseAdapter = (BaseAdapter)adapter;
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}

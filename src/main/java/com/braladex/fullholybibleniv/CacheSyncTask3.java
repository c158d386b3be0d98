/*
 * Brings the cache entries behind Audio85730's playlist in line with the disk and the playback
 * service on a worker thread. The background pass visits each item: it drops downloaded flags
 * whose files are gone, starts QUEUED downloads when auto-download is on, and sets PLAYING,
 * STREAMING, PAUSED or STOPPED to match the service. The result is true only if some entry
 * changed, and only then does onPostExecute ask the adapter to redraw. activity must be assigned
 * before execute.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Assigned by the caller, not the constructor, and dereferenced without a null check.
	 */
	Audio85730 activity;
	
    @SuppressWarnings("boxing")
	@Override
	protected final Boolean doInBackground(final Object... params) {
		boolean needUpdate = false;
		if (activity.mPlaylist != null && activity.mAudioCache != null) {
			final boolean auto_delete = CacheSettings.isCacheEnabled();
			final boolean auto_download = CacheSettings.isAutoDownload();
			if (activity.mAudio != null) {
				// False when the service holds a different playlist; current_audio then falls back
				// to the empty item, so no entry is treated as the one playing.
				final boolean p_is_playing = activity.mPlaylist.isSamePlaylist(activity.mAudio.getPlaylist());
				final AudioItem current_audio = p_is_playing ? activity.mAudio.getCurrentItem() : AudioItem.empty();
				AudioItem item;
				String item_id;
				boolean is_playing_item;
				final int pcount = activity.mPlaylist.size();
				// Checking isCancelled each pass lets cancel() end the loop early, and
				// onPostExecute is then not run.
				for (int p=0; p<pcount && !isCancelled(); ++p) {
					item = activity.mPlaylist.getItem(p);
					if (item != null) {
						item_id = item.getUri();
						is_playing_item = item.isSameAs(current_audio);
						if (activity.mAudioCache.hasItem(item_id)) {
							CacheItem cache_item = activity.mAudioCache.getItem(item_id);
							if (cache_item.isDownloaded()) {
								// The downloaded flag stays only when the cache is enabled and the
								// file is still cached.
								if (!(auto_delete && activity.isCachedFile(item_id))) {
									activity.mAudioCache.setDownloaded(item_id, false);
									needUpdate = true;
								}
							}
							// Check other states
							CacheState state = cache_item.getState();
							// QUEUED items are started without setting needUpdate, and live
							// streams are never downloaded.
							if (auto_download && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									activity.mAudioCache.download(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!p_is_playing || !is_playing_item) {
									activity.mAudioCache.setStatus(item_id, CacheState.STOPPED);
									needUpdate = true;
								}
							}
						}
						// A service that is neither playing nor paused leaves the current entry's
						// state untouched.
						if (p_is_playing && is_playing_item) {
							if (activity.mAudio.isPlaying()) {
								if (activity.mAudio.isStreaming()) {
									activity.mAudioCache.setStatus(item_id, CacheState.STREAMING);
									needUpdate = true;
								} else {
									activity.mAudioCache.setStatus(item_id, CacheState.PLAYING);
									needUpdate = true;
								}
							} else if (activity.mAudio.isPaused()) {
								activity.mAudioCache.setStatus(item_id, CacheState.PAUSED);
								needUpdate = true;
							}
						}
					}
				}
			} else {
				// With no playback service bound, play states are left alone and only downloaded
				// flags are checked.
				AudioItem item;
				String item_id;
				final int pcount = activity.mPlaylist.size();
				for (int p=0; p<pcount && !isCancelled(); ++p) {
					item = activity.mPlaylist.getItem(p);
					if (item != null) {
						item_id = item.getUri();
						if (activity.mAudioCache.hasItem(item_id)) {
							final CacheItem cache_item = activity.mAudioCache.getItem(item_id);
							if (cache_item.isDownloaded()) {
								if (!(auto_delete && activity.isCachedFile(item_id))) {
									activity.mAudioCache.setDownloaded(item_id, false);
									needUpdate = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(needUpdate);
	}
	
    @Override
	protected final void onCancelled() {
    	// Empty method
    }
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected final void onPostExecute(final Boolean result) {
		// The adapter is told to redraw only when the background pass reported a change.
		if (!isCancelled() && result) {
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

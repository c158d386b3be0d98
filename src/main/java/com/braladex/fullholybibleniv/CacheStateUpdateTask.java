/*
 * Reconciles the cache entries of Audio85729's playlist off the UI thread, then refreshes the list
 * if anything changed. doInBackground walks the playlist, clears stale downloaded flags, starts
 * queued downloads and rewrites play states from the playback service, then returns whether any
 * entry changed. onPostExecute then notifies the list adapter. The activity field must be set
 * before execute, because neither method checks it for null.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Set by the caller after construction, and read on both the worker thread and the UI thread.
	 */
	Audio85729 activity;
	
    @SuppressWarnings("boxing")
	@Override
	protected final Boolean doInBackground(final Object... params) {
		boolean needUpdate = false;
		if (activity.mPlaylist != null && activity.mAudioCache != null) {
			final boolean auto_delete = CacheSettings.isCacheEnabled();
			final boolean auto_download = CacheSettings.isAutoDownload();
			if (activity.mAudio != null) {
				// If the service is playing another playlist, current_audio is the empty item and
				// no entry matches it, so every PLAYING or STREAMING entry becomes STOPPED.
				final boolean p_is_playing = activity.mPlaylist.isSamePlaylist(activity.mAudio.getPlaylist());
				final AudioItem current_audio = p_is_playing ? activity.mAudio.getCurrentItem() : AudioItem.empty();
				AudioItem item;
				String item_id;
				boolean is_playing_item;
				final int pcount = activity.mPlaylist.size();
				// The cancel check stops the scan between items, and a cancelled task skips
				// onPostExecute.
				for (int p=0; p<pcount && !isCancelled(); ++p) {
					item = activity.mPlaylist.getItem(p);
					if (item != null) {
						item_id = item.getUri();
						is_playing_item = item.isSameAs(current_audio);
						if (activity.mAudioCache.hasItem(item_id)) {
							CacheItem cache_item = activity.mAudioCache.getItem(item_id);
							if (cache_item.isDownloaded()) {
								// The downloaded flag is cleared unless the cache is enabled and the
								// cached file still exists.
								if (!(auto_delete && activity.isCachedFile(item_id))) {
									activity.mAudioCache.setDownloaded(item_id, false);
									needUpdate = true;
								}
							}
							// Check other states
							CacheState state = cache_item.getState();
							// QUEUED items are only started here, never marked changed; live streams
							// and non-downloadable sources are skipped.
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
						// When the service is neither playing nor paused, the current entry keeps
						// whatever state it had.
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
				// Without a playback service, only downloaded flags are reconciled.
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
		// Skipped when nothing changed, so the list is not redrawn for nothing.
		if (!isCancelled() && result) {
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

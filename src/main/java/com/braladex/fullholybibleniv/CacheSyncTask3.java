package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Keeps each playlist item's cache state in step with playback, and returns true only when the
 * list needs a redraw.
 */
final class CacheSyncTask3 extends AsyncTask<Object, Object, Boolean> {
	Audio85730 el;
	
    @SuppressWarnings("boxing")
	@Override
	protected final Boolean doInBackground(final Object... params) {
		boolean needUpdate = false;
		// Without a playlist or cache service, no change is reported.
		if (el.playlist != null && el.cacheService != null) {
			final boolean auto_delete = CacheSettings.isAutoDelete();
			final boolean auto_download = CacheSettings.isAutoDownload();
			if (el.audioService != null) {
				final boolean p_is_playing = el.playlist.isSameAs(el.audioService.getPlaylist());
				// When a different playlist is playing, current_audio matches nothing, so stale
				// PLAYING and STREAMING states are set to STOPPED.
				final AudioItem current_audio = p_is_playing ? el.audioService.getCurrentItem() : AudioItem.none();
				AudioItem item;
				String item_id;
				boolean is_playing_item;
				final int pcount = el.playlist.size();
				for (int p=0; p<pcount && !isCancelled(); ++p) {
					item = el.playlist.getItem(p);
					if (item != null) {
						item_id = item.getId();
						is_playing_item = item.matches(current_audio);
						if (el.cacheService.hasItem(item_id)) {
							CacheItem cache_item = el.cacheService.getItem(item_id);
							if (cache_item.isDownloaded()) {
								// The downloaded flag stays only when auto-delete is on and the
								// file is still cached.
								if (!(auto_delete && el.hasCachedFile(item_id))) {
									el.cacheService.setDownloaded(item_id, false);
									needUpdate = true;
								}
							}
							// Check other states
							CacheState state = cache_item.getState();
							// QUEUED items are started without setting needUpdate, and local
							// sources are never downloaded.
							if (auto_download && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									el.cacheService.download(item.getId(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!p_is_playing || !is_playing_item) {
									el.cacheService.setStatus(item_id, CacheState.STOPPED);
									needUpdate = true;
								}
							}
						}
						// The current item gets its live state whether or not the cache already
						// had an entry for it.
						if (p_is_playing && is_playing_item) {
							if (el.audioService.isPlaying()) {
								if (el.audioService.isStreaming()) {
									el.cacheService.setStatus(item_id, CacheState.STREAMING);
									needUpdate = true;
								} else {
									el.cacheService.setStatus(item_id, CacheState.PLAYING);
									needUpdate = true;
								}
							} else if (el.audioService.isPaused()) {
								el.cacheService.setStatus(item_id, CacheState.PAUSED);
								needUpdate = true;
							}
						}
					}
				}
			} else {
				AudioItem item;
				String item_id;
				final int pcount = el.playlist.size();
				for (int p=0; p<pcount && !isCancelled(); ++p) {
					item = el.playlist.getItem(p);
					if (item != null) {
						item_id = item.getId();
						if (el.cacheService.hasItem(item_id)) {
							final CacheItem cache_item = el.cacheService.getItem(item_id);
							if (cache_item.isDownloaded()) {
								if (!(auto_delete && el.hasCachedFile(item_id))) {
									el.cacheService.setDownloaded(item_id, false);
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
		// After a cancel, the list is left as it is.
		if (!isCancelled() && result) {
			final BaseAdapter adapter = (BaseAdapter) el.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

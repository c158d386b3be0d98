/*
 * Reconciles the cache records of the activity's playlist with the cache settings and the playback
 * service off the UI thread, then refreshes the list if any record changed. Each playlist item
 * with a cache record has its download flag cleared when caching is off or its file is no longer
 * cached. With a playback service, it also starts queued auto-downloads and syncs playing,
 * streaming and paused states. The activity field must be set before execute, since it is used
 * unchecked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask19 extends AsyncTask {
   Audio85718 activity;

   @Override
   protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		if(activity.playlist != null && activity.audioCacheService != null) {
			final boolean keep = CacheSettings.isCacheEnabled();
			final boolean autoDL = CacheSettings.isAutoDownload();
			
			if(activity.audioService != null) {
				final AudioItem next;
				// Only when the service plays this same playlist is its current item matched
				// against; otherwise an empty item stands in, and the inPlaylist checks keep it
				// from counting.
				final boolean inPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
				next = inPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int listSize = activity.playlist.size();
				
				// Cancellation stops the walk early, but updates already made stay.
				for(int j = 0; j < listSize && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					
					if(item == null)
						continue;

					final String itemId = item.getUri();
					final boolean nextMatched = item.isSameAs(next);
					
					if(activity.audioCacheService.hasItem(itemId)) {
						final CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
						
						// Drop the download flag unless the cache is kept and the file is still cached
						if(cacheItem.isDownloaded() && (!keep || !activity.isCached(itemId))) {
							activity.audioCacheService.setDownloaded(itemId, false);
							changed = true;
						}
						
						CacheState state = cacheItem.getState();
						// Starting an auto-download does not set changed, so it alone never
						// refreshes the list.
						if(autoDL && state == CacheState.QUEUED) {
							if(item.isCacheable() && !item.getType().isLiveStream())
								activity.audioCacheService.download(
									item.getUri(),
									false,
									false
								);
							
						} else if((state == CacheState.PLAYING
								|| state == CacheState.STREAMING)
								&& (!inPlaylist || !nextMatched)) {
							activity.audioCacheService.setStatus(
								itemId,
								CacheState.STOPPED
							);
							changed = true;
						}
					}
					
					// Streaming is checked before playing; changed is set even if the status was
					// already the same.
					if(inPlaylist && nextMatched) {
						if(activity.audioService.isPlaying()) {
							if(activity.audioService.isStreaming()) {
								activity.audioCacheService.setStatus(
									itemId,
									CacheState.STREAMING
								);
								changed = true;
							} else {
								activity.audioCacheService.setStatus(
									itemId,
									CacheState.PLAYING
								);
								changed = true;
							}
						} else if(activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(
								itemId,
								CacheState.PAUSED
							);
							changed = true;
						}
					}
				}
			} else {
				// Without a playback service only download flags are reconciled, and states stay
				// untouched.
				final int listSize = activity.playlist.size();
				
				for(int j = 0; j < listSize && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					
					if(item == null)
						continue;
					
					final String itemId = item.getUri();
					
					if(activity.audioCacheService.hasItem(itemId)) {
						final CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
						
						if(cacheItem.isDownloaded() && (!keep || !activity.isCached(itemId))) {
							activity.audioCacheService.setDownloaded(itemId, false);
							changed = true;
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
    }
    
   @Override
   protected final void onPostExecute(Object result) {
    	Boolean changed = (Boolean)result;
    	// A cancelled task or a missing adapter skips the refresh.
    	if(!isCancelled() && changed.booleanValue()) {
    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    		if(adapter != null)
    			adapter.notifyDataSetChanged();
    	}
    }
    
   @Override
   protected final void onCancelled() {
    	;
    }
}

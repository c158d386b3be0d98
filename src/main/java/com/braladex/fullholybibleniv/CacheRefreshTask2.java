package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache flags and play state with the cache
 * and player services; it yields a Boolean telling onPostExecute whether the list must be redrawn.
 */
final class CacheRefreshTask2 extends AsyncTask {
	
	Audio85720 player;
	
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		// Both the playlist and the cache are needed before any item can be checked.
		if (player.playlist == null || player.audioCache == null) {
			// Without a playlist and a cache, we have no work to do.
			return new Boolean(changed);
		}

		boolean caching = CacheSettings.isCacheEnabled();
		boolean queue2 = CacheSettings.isAutoDownload();
		
		// No service, so only the cached flags are checked
		if (player.audioService == null) {
			// The size is read once, so the loop covers the items present when it starts.
			int count = player.playlist.size();
			for (int ix = 0; ix < count; ix++) {
	            // Checked on every item so a cancel stops the pass at the next item, keeping the
	            // changes already made.
	            if (isCancelled()) {
	            	// Cancelation requested
	            	return new Boolean(changed);
	            }
	            
				AudioItem ai = player.playlist.getItem(ix);
				// If there's no AudioItem yet, just bypass the item
				if (ai != null) {
					String key = ai.getUri();
					if(player.audioCache.hasItem(key)) {
						CacheItem ci = player.audioCache.getItem(key);
						if (ci.isDownloaded()) {
							// Unmark the item unless caching is enabled and the file is still cached
							if (!caching || !player.isCached(key)) {
								player.audioCache.setDownloaded(key, false);
								changed = true; 
							}
						}
					}
				}
			}
		}
		else {
			// The current item is only matched when the service's playlist belongs to this one;
			// otherwise an empty item is used, which no entry should match.
			boolean currPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
			AudioItem currItem = currPlaylist ? player.audioService.getCurrentItem() :  AudioItem.empty();
			
			int count = player.playlist.size();
			for (int ix = 0; ix < count; ix++) {
	            if (isCancelled()) {
	            	// Cancelation requested
	            	return new Boolean(changed);
	            }
	            
				AudioItem ai = player.playlist.getItem(ix);
				// If there's no AudioItem yet, just bypass the item
				if (ai != null) {
					String key = ai.getUri();
					boolean same = ai.isSameAs(currItem);
					
					if(player.audioCache.hasItem(key)) {
						CacheItem ci = player.audioCache.getItem(key);
						
						// check if the cache needs updating
						if (ci.isDownloaded()) {
							// Unmark the item unless caching is enabled and the file is still cached
							if (!caching || !player.isCached(key)) {
								player.audioCache.setDownloaded(key, false);
								changed = true; 
							}
						}
						
						// check if the states need updating
						CacheState state = ci.getState();
						
						// A queued item is sent for download only when queue caching is on and the
						// item is cacheable and not a live stream.
						if (queue2 && state == CacheState.QUEUED) {
							// queueing is enabled, and the item is queued, so let's queue it
							if (ai.isCacheable() && !ai.getType().isLiveStream()) {
								player.audioCache.download(ai.getUri(), false, false);
							}
						}
						else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// Either the current playlist is not being managed, or the item
							// is not the same, so set this one to STOPPED
	                		if (!currPlaylist || !same) {
	                			player.audioCache.setStatus(key, CacheState.STOPPED);
	                			changed = true;
	                		}
	                	}
					}

					// Runs even when the cache has no entry for the key, so the current item's
					// status follows the service whether or not it was cached.
					if (currPlaylist && same) {
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.audioCache.setStatus(key, CacheState.STREAMING);
								changed = true;
                			}
                			else {
                				player.audioCache.setStatus(key, CacheState.PLAYING);
                				changed = true;
                			}
                		}
                		else if (player.audioService.isPaused()) {
                			player.audioCache.setStatus(key, CacheState.PAUSED);
                			changed = true;
                		}
					}
				}	
			}
		}
			
		return new Boolean(changed);
	}
	    		
    protected final void onCancelled() {
	}
    
    protected final void onPostExecute(Object result) {
    	Boolean res = (Boolean)result;
    	// A cancelled task or a pass with no changes leaves the list as it is.
    	if (!isCancelled() && res) {
    		BaseAdapter ba = (BaseAdapter)player.getListAdapter();
    		if (ba != null) {
    			ba.notifyDataSetChanged();
    		}
    	}
	}
}

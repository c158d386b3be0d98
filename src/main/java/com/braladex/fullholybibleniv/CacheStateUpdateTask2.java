/*
 * Reconciles the cache service's per-track records with the activity's playlist off the UI thread
 * and reports whether anything changed, so onPostExecute refreshes the list adapter only then.
 * doInBackground walks every playlist item by its URI. With an audio service bound it also aligns
 * the cached play status with the service's current item; otherwise it only clears stale
 * downloaded flags. The activity field must be set before execute, and each loop stops early once
 * the task is cancelled.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask<Object, Integer, Object> {

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPostExecute(final Object result) {
        // doInBackground always returns a Boolean, so this cast holds.
        final boolean changed = ((Boolean)result).booleanValue();
        if (isCancelled()==false && changed==true) {
            // update UI only if necessary
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Object doInBackground(final Object... unused) {
        boolean changed = false;
        
        // Without a playlist or a cache service nothing is checked and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            final boolean cacheEnabled = CacheSettings.isCacheEnabled();
            final boolean cacheWifiOnly = CacheSettings.isAutoDownload();
    
            if (activity.audioService != null) {
                // compare with the AudioService playlist to determine the playback state
                final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service is on another playlist, AudioItem.empty() is compared instead
                // of the service's current item.
                final AudioItem serviceItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int listSize = activity.playlist.size();
                AudioItem item;
                String name;
                boolean sameItem;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items.
                for (int i=0; i<listSize && isCancelled()==false; ++i) {
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        name = item.getUri();
                        sameItem = item.isSameAs(serviceItem);
                        // Items without a cache record skip the download and stop checks, but they
                        // can still get a play status further down.
                        if (activity.audioCacheService.hasItem(name) == true) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(name);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded item loses its flag when caching is off or the
                                // track's file is gone.
                                if (!cacheEnabled || !activity.isCached(name)) {
                                    activity.audioCacheService.setDownloaded(name, false);
                                    changed = true;
                                }
                            }
                            final CacheState status = cacheItem.getState();
                            // With auto download on, a queued cacheable item that is not a live
                            // stream is asked to download again. This branch never sets changed.
                            if (cacheWifiOnly == true && status == CacheState.QUEUED) {
                                if (item.isCacheable() == true && item.getType().isLiveStream() == false) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            // update service that we are NOT PLAYING if we were playing
                            else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
                                    (samePlaylist==false || sameItem==false)) {
                                // Example: an item at index 0 marked PLAYING while the service is
                                // on index 2 of the same playlist is set to STOPPED, and changed
                                // becomes true.
                                activity.audioCacheService.setStatus(name, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Only the service's current item in the same playlist gets a live status:
                        // STREAMING or PLAYING while playing, PAUSED when paused, and no change
                        // otherwise. This runs even when the item has no cache record.
                        if (samePlaylist == true && sameItem == true) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    // mark the current item as streaming
                                    activity.audioCacheService.setStatus(name, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    activity.audioCacheService.setStatus(name, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(name, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound there is no play state to compare, so only the
                // downloaded flags are rechecked, as in the first loop.
                final int listSize = activity.playlist.size();
                AudioItem item;
                String name;
                for (int i=0; i<listSize && isCancelled()==false; ++i) {
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        name = item.getUri();
                        if (activity.audioCacheService.hasItem(name) == true) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(name);
                            if (cacheItem.isDownloaded()) {
                                if (!cacheEnabled || !activity.isCached(name)) {
                                    activity.audioCacheService.setDownloaded(name, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The boxed flag is handed to onPostExecute on the UI thread.
        return new Boolean(changed);
    }
    
    /**
     * Set by the caller before execute. It is read on the worker thread in doInBackground and on
     * the UI thread in onPostExecute.
     */
    Audio85705 activity;
}

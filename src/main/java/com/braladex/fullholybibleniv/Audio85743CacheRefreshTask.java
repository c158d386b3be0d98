package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background and updates the cache entries to match the player. The
 * result is a Boolean that is true when any entry was changed.
 */
class Audio85743CacheRefreshTask extends AsyncTask {
    
    /**
     * The task reads this field on its worker thread and again in onPostExecute, so it must be set
     * before execute() is called.
     */
    Audio85743 activity;
    
    // Clears stale downloaded flags and mirrors the player's state into the cache entries.
    @Override
    protected Object doInBackground(Object... _ignored) {
        boolean changedAny = false;
        // With no playlist or cache service there is nothing to reconcile, so the result stays
        // false.
        if (activity.playlist != null && activity.cacheService != null) {
            // Both settings are read once per run, so a change made while the loop runs takes
            // effect only on the next run.
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownloadOnPlay = CacheSettings.isAutoDownload();
            if (activity.audioService != null) {
                // If the service plays a different playlist, no item here can be current. An empty
                // item is used so that isSameAs() is false for every entry.
                boolean playlistMatches = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current;
                if (playlistMatches) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                // The size is read once, so items added to the playlist during the loop are not
                // visited in this run.
                int count = activity.playlist.size();
                // The loop checks for cancellation on every item so that a cancelled task stops
                // early.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    // Null slots in the playlist are skipped and never count as a change.
                    if (item != null) {
                        String key = item.getUri();
                        // isCurrent is worked out outside the hasItem check because the
                        // current-item block below also runs for items that have no cache entry
                        // yet.
                        boolean isCurrent = item.isSameAs(current);
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded flag is kept only while caching is on and the cached
                                // file is still there. Otherwise it is cleared.
                                boolean protect = cacheEnabled && activity.isCached(key);
                                if (!protect) {
                                    activity.cacheService.setDownloaded(key, false);
                                    changedAny = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // When auto-download is on, queued entries are sent to download if
                            // they can be cached and are not live streams. Their play state is not
                            // touched in that case.
                            if (autoDownloadOnPlay && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    // item.getUri() is the same value as key, so the download is
                                    // requested for the entry being checked.
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                boolean wasActive = (state == CacheState.PLAYING ||
                                        state == CacheState.STREAMING);
                                boolean isActive = playlistMatches && isCurrent;
                                // An entry shown as playing or streaming that is no longer current
                                // is set back to STOPPED.
                                if (wasActive && !isActive) {
                                    activity.cacheService.setStatus(key, CacheState.STOPPED);
                                    changedAny = true;
                                }
                            }
                        }
                        // The current item always gets the live state of the player. Streaming
                        // takes priority over plain playing. If the player is neither playing nor
                        // paused, the state is left as is.
                        if (playlistMatches && isCurrent) {
                            // This block runs after the QUEUED branch, so a queued current item
                            // can be sent to download and then get a play state in the same pass.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    // changedAny becomes true whenever the current item is playing
                                    // or paused, even if its state already matched, so such runs
                                    // always redraw the list.
                                    changedAny = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changedAny = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changedAny = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the downloaded flags can be reconciled, because no
                // item can be known as current.
                int count = activity.playlist.size();
                // The downloaded rule here is the same as in the branch above. Play states are
                // left untouched.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (cacheItem.isDownloaded()) {
                                boolean protect = cacheEnabled && activity.isCached(key);
                                if (!protect) {
                                    activity.cacheService.setDownloaded(key, false);

                                    changedAny = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The raw AsyncTask passes results as Object, so the flag is boxed here and cast back in
        // onPostExecute.
        return new Boolean(changedAny);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because every path of doInBackground returns a Boolean.
        Boolean changedAny = (Boolean) result;
        // The list is redrawn only when an entry changed and the task was not cancelled.
        if (!isCancelled() && changedAny) {
            // getListAdapter() must return a BaseAdapter, or this cast throws ClassCastException.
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

/*
 * Brings each playlist entry's cache record in line with the files and with the audio service's
 * playback. doInBackground walks the playlist against cacheService: it clears stale downloaded
 * flags, re-requests queued downloads and sets PLAYING, STREAMING, PAUSED or STOPPED states.
 * onPostExecute then redraws the list adapter only when something changed.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that scans the playlist in the background to synchronize the cache
 * UI state with the actual cache state.
 */
final class CacheSyncTaskVariant extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground dereferences it at once.
     */
    Audio85701 activity;

    protected void onCancelled() {

    }

    /**
     *  Walks the playlist and updates the cache entries of its items.
     *  Returns true if any entry was changed.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // With no playlist or no cache service there is nothing to check; Boolean false means no
        // redraw.
        if ((activity.playlist == null) || (activity.cacheService == null)) {
            return false;
        }
        boolean checkInUse = CacheSettings.isCacheEnabled();
        boolean resumeQueued = CacheSettings.isAutoDownload();
        boolean changed = false;
        // With a service bound, playback states are reconciled as well as downloaded flags;
        // otherwise the else branch checks only the flags.
        if (activity.audioService != null) {
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            // When the service holds another playlist, samePlaylist stays false and blocks every
            // state mark for a current item below.
            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();
            // isCancelled is checked before each item, so a cancel ends the scan early; updates
            // already made stay.
            for (int i = 0; (i < count) && !isCancelled(); i += 1) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (activity.cacheService.hasItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getItem(id);
                        // A downloaded flag survives only if checkInUse is true and
                        // activity.isCached confirms the entry: with the cache setting off, every
                        // downloaded entry met is reset.
                        if (cacheItem.isDownloaded() &&
                                !(checkInUse && activity.isCached(id))) {
                            activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries are re-requested only with auto download on and only for
                        // cacheable items that are not live streams; this does not set changed.
                        if (resumeQueued && (state == CacheState.QUEUED)) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                            // A PLAYING or STREAMING mark on anything but the service's current
                            // item is stale and is reset to STOPPED.
                            if (!samePlaylist || !isCurrent) {
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current item takes its state from the service: playing and streaming
                    // gives STREAMING, playing otherwise PLAYING, paused PAUSED, and any other
                    // state writes nothing. This runs even with no cache entry for the id.
                    if (samePlaylist && isCurrent) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(id, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                activity.cacheService.setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else {
                            if(activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            int count = activity.playlist.size();
            for (int i = 0; (i < count) && !isCancelled(); i += 1) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    if (activity.cacheService.hasItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getItem(id);
                        if (cacheItem.isDownloaded() &&
                                !(checkInUse && activity.isCached(id))) {
                            activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    /**
     *  Only if fixes were made the adapter will be notified
     *  and redraw occurs. If the task was cancelled then
     *  of course there will be no update.
     */
    @Override
    protected void onPostExecute(Object object) {
        Boolean b = (Boolean)object;
        if (!isCancelled() && b.booleanValue()) {
            // Notify the adapter to refresh.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            // With no adapter set there is nothing to redraw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

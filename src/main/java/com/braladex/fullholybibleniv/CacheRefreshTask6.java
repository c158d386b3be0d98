/*
 * Walks the activity's playlist off the UI thread and brings each item's cache-service entry in
 * line with the caching settings and with the player service's current item and state.
 * doInBackground returns a Boolean change flag, which onPostExecute reads on the UI thread to
 * decide whether to refresh the list adapter. No constructor sets the activity field, so it must
 * be assigned before execute. When no player service is present, only downloaded flags are
 * corrected.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache state of the playlist items in the background and
 * updates the list when something changed.
 */
final class CacheRefreshTask6 extends AsyncTask {
    /**
     * Read without a null check in both background and post-execute steps.
     */
    Audio85738 activity;

    @Override
    protected Object doInBackground(Object[] args) {
        // Without a playlist or cache service nothing is written and FALSE is returned, so the
        // list is not refreshed.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean offline = CacheSettings.isCacheEnabled();
            boolean allowDownload = CacheSettings.isAutoDownload();
            boolean changed = false;
            if (activity.audioService != null) {
                boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service holds a different list, loaded is an empty item, so no playlist
                // entry is treated as the current one.
                AudioItem loaded = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int length = activity.playlist.size();
                // Cancellation is checked before each item; a partial change flag may be returned,
                // but onPostExecute ignores it once cancelled.
                for (int i = 0; i < length && !isCancelled(); ++i) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String id = item.getUri();
                    // Only meaningful when sameList is true; the checks below combine both flags.
                    boolean sameItem = item.isSameAs(loaded);
                    if (activity.audioCacheService.hasItem(id)) {
                        CacheItem current = activity.audioCacheService.getItem(id);
                        // The downloaded flag is cleared unless caching is on and the cached
                        // file for the id exists.
                        if (current.isDownloaded() && (!offline || !activity.isTrackCached(id))) {
                            activity.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                        CacheState status = current.getState();
                        // Queued items are downloaded only when auto download is on and the item
                        // can be cached and is not a live stream.
                        if (allowDownload && status == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                activity.audioCacheService.download(item.getUri(), false, false);

                            }
                        } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!sameList || !sameItem)) {
                            // A PLAYING or STREAMING entry that is not the loaded item of the
                            // shared list is reset to STOPPED. For example, the entry for a track
                            // played earlier stays marked as playing until this pass resets it.
                            activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // From here on, only the service's current item in the same list receives a
                    // playback state.
                    if (!sameList || !sameItem) {
                        continue;
                    }
                    // Streaming takes precedence over plain playing. When the player is neither
                    // playing nor paused, the status is left as is and changed is not set here.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                        } else {
                            activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            } else {
                // No player service: only clear stale downloaded flags
                int length = activity.playlist.size();
                for (int i = 0; i < length && !isCancelled(); ++i) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String id = item.getUri();
                    if (activity.audioCacheService.hasItem(id)) {
                        CacheItem current = activity.audioCacheService.getItem(id);
                        if (current.isDownloaded() && (!offline || !activity.isTrackCached(id))) {
                            activity.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
            // True if any entry's downloaded flag or status was written during the pass.
            return Boolean.valueOf(changed);
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onCancelled() {
        // no result to propagate
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so the cast holds.
        boolean changed = ((Boolean) result).booleanValue();
        // A cancelled task skips the refresh even when entries were changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

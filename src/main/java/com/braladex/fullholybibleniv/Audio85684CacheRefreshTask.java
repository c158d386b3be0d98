package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Enumerate through the loaded playlist, updating the cached status of
 * each entry in the cache service.
 */
final class Audio85684CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set before execute(); it has no constructor, and a null activity fails at the first
     * read in doInBackground.
     */
    Audio85684 activity;

    @Override
    protected final Object doInBackground(Object[]params) {
        // Becomes true on any change to a cache entry, so onPostExecute redraws the list only when
        // something changed.
        boolean rslt = false;
        // Without a playlist or cache service nothing is checked and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // While caching is disabled, every entry marked downloaded has that flag cleared
            // below, whatever isDownloaded reports.
            final boolean autoClear = CacheSettings.isCacheEnabled();
            final boolean kBg = CacheSettings.isAutoDownload();
            if (activity.audioService != null) {
                // Service bound; find the item it is playing
                final boolean isAudioPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                final AudioItem playingItem = isAudioPlaying ?
                        activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, so the loop runs over the entries present when the
                // refresh started.
                final int cnt = activity.playlist.size();
                // Each pass checks cancellation so a cancelled refresh stops between entries.
                for (int i=0; i<cnt && !isCancelled(); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);
                    // Null entries are skipped, not treated as an error.
                    if (item != null) {
                        final String filename = item.getUri();
                        // Flag on whether it's the playing item or not
                        final boolean isPlaying = item.isSameAs(playingItem);
                        // Is it in the cache?
                        if (activity.audioCacheService.hasItem(filename)) {
                            // It's in the cache, get the details
                            final CacheItem cacheItem = activity.audioCacheService.getItem(filename);

                            // Downloaded entry: clear the flag unless caching is on and the file is cached
                            if (cacheItem.isDownloaded() && !(autoClear && activity.isDownloaded(filename))) {
                                activity.audioCacheService.setDownloaded(filename, false);
                                rslt = true;
                            }
                            final CacheState itemState = cacheItem.getState();
                            // With background caching on, queued entries skip the stop check and
                            // instead start caching below.
                            if (!kBg || itemState != CacheState.QUEUED) {
                                // Is it PLAYING or STREAMING but isn't what's playing?, STOP it
                                if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                                    // No longer streaming or playing, set it's state
                                    if (!isAudioPlaying || !isPlaying) {
                                        activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                        rslt = true;
                                    }
                                }
                            } else if (item.isCacheable()) {
                                // Local sources need no caching, so only remote cacheable items
                                // are started.
                                if (!item.getType().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                        }
                        // The playing item gets its live state even when it is not in the cache; a
                        // stopped service leaves it unchanged.
                        if (isAudioPlaying && isPlaying) {
                            // If it's playing or streaming, mark that state
                            if (activity.audioService.isPlaying()) {
                                // Playing or streaming, set that state
                                final CacheState cachingState = activity.audioService.isStreaming() ?
                                        CacheState.STREAMING : CacheState.PLAYING;
                                activity.audioCacheService.setStatus(filename, cachingState);
                                rslt = true;
                            } else if (activity.audioService.isPaused()) {
                                // Paused
                                activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
                                rslt = true;
                            }
                        }
                    }
                }
            } else {
                // No service, so no playing item; only clear stale downloaded flags
                final int cnt = activity.playlist.size();
                // This loop repeats the downloaded-flag check of the bound-service branch; a
                // change to that rule must be made in both places.
                for (int i = 0; i < cnt && !isCancelled(); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String fileName = item.getUri();
                        if (activity.audioCacheService.hasItem(fileName)) { // Is it in the cache?
                            final CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                            // Marked downloaded, but no longer cached?
                            if (cacheItem.isDownloaded() && !(autoClear && activity.isDownloaded(fileName))) {
                                activity.audioCacheService.setDownloaded(fileName, false);
                                rslt = true;
                            }
                        }
                    }
                }
            }
        }
        return rslt;
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result) {
        // The background result is always a Boolean, so this cast holds.
        final boolean b = (Boolean) result;
        // A cancelled refresh or one with no changes leaves the list untouched.
        if (!isCancelled() && b) {
            final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                // The rows are redrawn from the updated cache states; onPostExecute runs on the UI
                // thread, so touching the adapter here is allowed.
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}

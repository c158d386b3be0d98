/*
 * Reconciles the audio cache entries with the current playlist in the background and reports
 * whether any entry changed. When the audio service is bound, a single pass over the playlist also
 * starts queued downloads and rewrites playing, streaming, paused and stopped statuses from the
 * service's current item. Without the service it only clears downloaded flags whose files are no
 * longer cached. The loop checks for cancellation before each item, and onPostExecute refreshes
 * the list adapter only when something changed and the task was not cancelled.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to refresh cache state and verify files are still in use
 */
final class CacheRefreshTask extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it on the worker
     * thread.
     */
    Audio85719 owner;

    @Override
    protected final void onCancelled() {}

    @Override
    protected final Object doInBackground(final Object[] voids) {
        boolean modified;
        // Without a playlist or a cache there is nothing to reconcile, so the result is false.
        if (this.owner.playlist == null || this.owner.audioCache == null) {
            modified = false;
        } else {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean downloadQueueEnabled = CacheSettings.isAutoDownload();
            if (this.owner.audioService != null) {
                boolean playlistContained = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                // When the service is playing another playlist, an empty item stands in, so no
                // entry of this playlist counts as current.
                AudioItem playingItem = playlistContained ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.owner.playlist.size();
                modified = false;
                int i = 0;
                // Cancellation stops the loop between items; updates already made stay in place.
                while (i < itemCount && !this.isCancelled()) {

                    AudioItem audioItem = this.owner.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemId = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(playingItem);
                        if (this.owner.audioCache.hasItem(itemId)) {
                            CacheItem cacheItem = this.owner.audioCache.getItem(itemId);
                            // A downloaded entry is kept only while caching is enabled and its
                            // file is still cached.
                            if (cacheItem.isDownloaded()) {
                                boolean isActive = cacheEnabled && this.owner.isCached(itemId);
                                if (!isActive) {
                                    this.owner.audioCache.setDownloaded(itemId, false);
                                    modified = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries start a download only when the queue is enabled, the
                            // item is cacheable and it is not a live stream.
                            if (downloadQueueEnabled && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable()) {
                                    if (!audioItem.getType().isLiveStream()) {
                                        this.owner.audioCache.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!playlistContained || !isCurrentItem) {
                                    this.owner.audioCache.setStatus(itemId, CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                        // The current item's status is written on every pass, so while it plays or
                        // is paused the task always reports a change, even when the status was
                        // already the same.
                        if (playlistContained && isCurrentItem) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCache.setStatus(itemId, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    this.owner.audioCache.setStatus(itemId, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCache.setStatus(itemId, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without the service no status can be known, so only stale downloaded flags are
                // cleared.
                int itemCount = this.owner.playlist.size();
                modified = false;
                int i = 0;
                while (i < itemCount && !this.isCancelled()) {
                    AudioItem audioItem = this.owner.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemId = audioItem.getUri();
                        if (this.owner.audioCache.hasItem(itemId)) {
                            CacheItem cacheItem = this.owner.audioCache.getItem(itemId);
                            if (cacheItem.isDownloaded()) {
                                boolean isActive = cacheEnabled && this.owner.isCached(itemId);
                                if (!isActive) {
                                    this.owner.audioCache.setDownloaded(itemId, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(modified);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Boolean modified = (Boolean) result;
        // Cancelled tasks and unchanged caches skip the adapter refresh, which avoids redundant
        // list redraws.
        if (!this.isCancelled() && modified == true) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Reconciles the cache service's per-item state with the playlist and the playback service off the
 * UI thread, then refreshes the list if anything changed. doInBackground walks each playlist item,
 * releases downloaded flags the cache no longer backs, starts queued downloads, stops stale
 * playing or streaming markers and marks the current item as playing, streaming or paused; it
 * returns whether any state changed. onPostExecute then calls notifyDataSetChanged on the list
 * adapter. Without a playback service only the downloaded-flag release runs.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask10
extends AsyncTask {
    /**
     * No constructor sets this; it must be assigned before execute, since doInBackground reads it
     * at once.
     */
    Audio85717 audio;

    CacheSyncTask10() {
    }

    protected final Object doInBackground(Object ... params) {
        // Set whenever a cache entry is changed; a null playlist or cache service leaves it false,
        // so nothing is refreshed.
        boolean needsUpdate = false;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean caching = CacheSettings.isCacheEnabled();
            boolean prefetching = CacheSettings.isAutoDownload();
            if (this.audio.audioService != null) {
                // When the service plays a different playlist the current item is an empty item,
                // so no entry counts as current and every playing or streaming marker is stopped.
                boolean idsEqual = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = idsEqual ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int len = this.audio.playlist.size();
                // Checking isCancelled on each pass ends the walk soon after a cancel; entries
                // already changed stay changed.
                for (int i = 0; i < len && !this.isCancelled(); ++i) {
                    CacheState status;
                    AudioItem item = this.audio.playlist.getItem(i);
                    // Null slots are skipped; an item with no cache entry skips the state checks
                    // but can still be marked as current below.
                    if (item == null) continue;
                    String key2 = item.getUri();
                    boolean equals = item.isSameAs(currentItem);
                    if (this.audio.cacheService.hasItem(key2)) {
                        String path = key2;
                        CacheItem cacheItem = this.audio.cacheService.getItem(path);
                        boolean isPartial = cacheItem.isDownloaded();
                        // Pinned entries are released unless caching is on and the file is still
                        // in the cache.
                        if (isPartial) {
                            boolean inUse = caching;
                            String tmpUrl = path;
                            inUse = inUse ? Audio85717.isCached(this.audio, tmpUrl) : false;
                            if (!inUse) {
                                this.audio.cacheService.setDownloaded(path, false);
                                needsUpdate = true;
                            }
                        }
                        // Queued entries are downloaded only when auto-download is on and the item
                        // is cacheable and not a live stream.
                        if ((status = cacheItem.getState()) == CacheState.QUEUED && prefetching) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                String itemPath2 = item.getUri();
                                this.audio.cacheService.download(itemPath2, false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            boolean bl = idsEqual && equals;
                            if (!bl) {
                                String itemPath4 = path;
                                this.audio.cacheService.setStatus(itemPath4, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                    }
                    // Only the current item of the matching playlist gets its live state written
                    // below.
                    if (!idsEqual || !equals) continue;
                    boolean isPlaying = this.audio.audioService.isPlaying();
                    if (isPlaying) {
                        // Streaming wins over plain playing, and each branch continues, so one
                        // status is written per item.
                        boolean isStreamable = this.audio.audioService.isStreaming();
                        if (isStreamable) {
                            String itemPath5 = key2;
                            CacheState status2 = CacheState.STREAMING;
                            this.audio.cacheService.setStatus(itemPath5, status2);
                            needsUpdate = true;
                            continue;
                        }
                        String itemPath6 = key2;
                        CacheState status3 = CacheState.PLAYING;
                        this.audio.cacheService.setStatus(itemPath6, status3);
                        needsUpdate = true;
                        continue;
                    }
                    boolean isPaused = this.audio.audioService.isPaused();
                    // An item neither playing nor paused keeps whatever status it had.
                    if (!isPaused) continue;
                    this.audio.cacheService.setStatus(key2, CacheState.PAUSED);
                    needsUpdate = true;
                }
            } else {
                // With no playback service nothing is current, so only stale downloaded flags are
                // released.
                int len = this.audio.playlist.size();
                for (int i = 0; i < len && !this.isCancelled(); ++i) {
                    String itemPath7;
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item == null || !this.audio.cacheService.hasItem(itemPath7 = item.getUri())) continue;
                    CacheItem cacheItem = this.audio.cacheService.getItem(itemPath7);
                    boolean isPinned = cacheItem.isDownloaded();
                    if (isPinned) {
                        boolean inUse = caching;
                        String tmpUrl = itemPath7;
                        inUse = inUse ? Audio85717.isCached(this.audio, tmpUrl) : false;
                        if (inUse) continue;
                        this.audio.cacheService.setDownloaded(itemPath7, false);
                        needsUpdate = true;
                    }
                }
            }
        }
        return needsUpdate;
    }

    protected final void onPostExecute(Object result) {
        // A cancelled task or an unchanged cache skips the refresh; a missing adapter is
        // tolerated.
        boolean needsUpdate = (Boolean)result;
        if (!this.isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }
}

/*
 * Background task that brings the cache service's per-URL records for an Audio85739 playlist in
 * line with storage and the player. Each downloaded flag is cleared unless storage is on and
 * isCached confirms the file. With an audio service it also re-queues queued downloads, stops
 * stale playing marks and marks the current item from the player state. The result is a Boolean
 * telling whether any record changed, and onPostExecute refreshes the list only for true.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {
    /**
     * Screen whose playlist and services are read. There is no constructor, so the caller must
     * assign it before execute, or doInBackground throws NullPointerException.
     */
    Audio85739 audio;

    // Syncs the cache states of the playlist items with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object... args) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked, and the result is false.
        boolean ready = !((this.audio.playlist == null) || (this.audio.audioCacheService == null));
        if (ready) {
            // Both settings are read once per run, so a change during a run takes effect only on
            // the next run.
            boolean storageAvailable = CacheSettings.isCacheEnabled();
            boolean cachingEnabled = CacheSettings.isAutoDownload();
            if (this.audio.audioService != null) {
                // The current item counts only when the screen shows the service's own playlist;
                // otherwise AudioItem.empty() is compared, and the current-item branches below
                // also require isServicePlaylist.
                boolean isServicePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isServicePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                boolean updated = false;
                int index = 0;
                while (index < count) {
                    // When the task is cancelled, AsyncTask calls onCancelled rather than
                    // onPostExecute, so this partial result never triggers a refresh.
                    if (this.isCancelled()) {
                        changed = updated;
                        return new Boolean(changed);
                    }

                    AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.audio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
                            // A cached flag is cleared unless storage is available and isCached
                            // confirms the URL.
                            if (cacheItem.isDownloaded() && !(storageAvailable && Audio85739.isCached(this.audio, url))) {
                                this.audio.audioCacheService.setDownloaded(url, false);
                                updated = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A queued item is re-queued only when caching is enabled and the item
                            // is cacheable and not a live stream.
                            if ((cachingEnabled) && (state == CacheState.QUEUED)) {
                                if ((item.isCacheable()) && !(item.getType().isLiveStream())) {
                                    // Re-queueing does not set updated, so a run that only
                                    // re-queues reports no change.
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if (!(isServicePlaylist && isCurrent)) {
                                    this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // This runs even when the cache service has no record for the URL, and
                        // updated is set on every write even if the state is unchanged. So while
                        // the current item plays, each run reports a change; when the player is
                        // neither playing nor paused, the state is left untouched.
                        if (isServicePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }

                    ++index;
                }

                changed = updated;
            } else {
                // Without an audio service, only stale downloaded flags are cleared; play states
                // are not touched.
                int count = this.audio.playlist.size();
                int index = 0;
                while (index < count) {
                    if (this.isCancelled()) {
                        return new Boolean(changed);
                    }

                    AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.audio.audioCacheService.hasItem(url)) {
                            if (this.audio.audioCacheService.getItem(url).isDownloaded()) {
                                if (!(storageAvailable && Audio85739.isCached(this.audio, url))) {
                                    this.audio.audioCacheService.setDownloaded(url, false);

                                    changed = true;
                                }
                            }
                        }
                    }

                    ++index;
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.audioCacheService;
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list adapter must be a BaseAdapter, or the cast throws ClassCastException; a null
        // adapter skips the refresh.
        if ((!this.isCancelled()) && (changed.booleanValue())) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

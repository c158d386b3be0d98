/*
 * Background task that reconciles the cache service's per-url records with the playlist and the
 * player's state, then refreshes the list if anything changed. For each playlist item with a cache
 * record, it clears a downloaded flag that the cache settings or cached file no longer support. It
 * starts queued downloads when auto-download is on, and turns PLAYING or STREAMING marks into
 * STOPPED for items not now being played. The item being played gets PLAYING, STREAMING or PAUSED
 * from the service. With no player service, only the downloaded flags are checked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    /**
     * No constructor sets this field. Both doInBackground and onPostExecute dereference it, so it
     * has to be assigned before execute.
     */
    Audio85735 audio;

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object[] params) {
        boolean contentChanged;
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean downloadOnPlay = CacheSettings.isAutoDownload();
            if (this.audio.audioService != null) {
                // playing is true only when the service's playlist is this one. Otherwise current
                // is AudioItem.empty() and the service's own item is never compared.
                boolean playing = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem current = playing ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                contentChanged = false;
                // isCancelled is checked on each step, so a cancel stops the loop between items;
                // records already changed stay changed.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.audio.audioCacheService.hasItem(url)) {
                            CacheItem ci = this.audio.audioCacheService.getItem(url);
                            // Clear the cached flag when caching is off or the cached file is gone
                            if (ci.isDownloaded() && !(cacheEnabled && this.audio.isCached(url))) {
                                this.audio.audioCacheService.setDownloaded(url, false);
                                contentChanged = true;
                            }
                            CacheState cs = ci.getState();
                            // With auto-download, queued entries for cacheable items that are not live
                            // streams start downloading.
                            if (downloadOnPlay && cs == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cs == CacheState.PLAYING || cs == CacheState.STREAMING) && (!playing || !isCurrent)) {
                                this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                contentChanged = true;
                            }
                        }
                        // This runs whether or not a cache record existed, so on every pass the
                        // current item's status is rewritten and contentChanged becomes true while
                        // it plays or is paused. A stopped service leaves it as is.
                        if (playing && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    contentChanged = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    contentChanged = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                contentChanged = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.audio.playlist.size();
                contentChanged = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.audio.audioCacheService.hasItem(url) && this.audio.audioCacheService.getItem(url).isDownloaded()
                                && !(cacheEnabled && this.audio.isCached(url))) {
                            this.audio.audioCacheService.setDownloaded(url, false);
                            contentChanged = true;
                        }
                    }
                }
            }
        } else {
            contentChanged = false;
        }
        // The result is a boxed, non-null Boolean, which onPostExecute casts back and unboxes.
        return new Boolean(contentChanged);
    }

    protected final void onPostExecute(Object result) {
        Boolean contentChanged = (Boolean) result;
        // A cancelled task skips the list refresh even if records changed.
        if (!isCancelled() && contentChanged) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

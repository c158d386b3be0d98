/*
 * Reconciles audio's cache entries with the playlist and the playback state in the background,
 * then redraws the list if anything changed. doInBackground walks each playlist item, clears
 * downloaded flags that keepCache and the cache no longer back, starts queued downloads, and moves
 * stale PLAYING or STREAMING entries to STOPPED. Only the item the service is on gets PLAYING,
 * STREAMING or PAUSED. The Boolean result goes to onPostExecute, which calls notifyDataSetChanged
 * on audio's list adapter; cancelling stops the walk between items and suppresses the redraw.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask15
extends AsyncTask<Object, Void, Object> {
    /**
     * Read without a null check in doInBackground, so it has to be assigned before the task runs.
     */
    Audio85696 audio;

    // Returns whether any cache entry changed, so the list needs redrawing.
    @Override
    protected final Object doInBackground(Object ... params) {
        boolean changed = false;
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean keepCache = CacheSettings.isCacheEnabled();
            boolean downloadEnabled = CacheSettings.isAutoDownload();
            if (this.audio.audioService != null) {
                // When the service holds a different playlist, isCurrentPlaylist alone makes every
                // playing or streaming entry go to STOPPED and skips the live status updates
                // below.
                boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel ends the walk early while
                // changed still covers the items already handled.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    // Null entries are skipped without touching the cache.
                    if (item == null) continue;
                    String id = item.getUri();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    if (this.audio.audioCacheService.hasItem(id)) {
                        CacheItem cacheItem = this.audio.audioCacheService.getItem(id);
                        // A downloaded flag is cleared unless keepCache is on and the file for this
                        // id is in the cache.
                        if (cacheItem.isDownloaded() && (!keepCache || !this.audio.isAudioCached(id))) {
                            this.audio.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Queued entries start downloading only for cacheable items that are not
                        // live streams.
                        if (downloadEnabled && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                this.audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // is stale, for example a track the service has moved past, so it is
                            // reset to STOPPED.
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                this.audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // From here on only the service's current item is handled, and its status is
                    // taken from the live service whatever the cache held.
                    if (!isCurrentPlaylist || !isCurrentItem) continue;
                    // Playing wins over paused: streaming playback writes STREAMING, otherwise
                    // PLAYING. Each write sets changed even if the status was already the same, so
                    // every run during playback triggers a redraw.
                    if (this.audio.audioService.isPlaying()) {
                        if (this.audio.audioService.isStreaming()) {
                            this.audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    // A current item that is neither playing nor paused keeps the status it had.
                    if (!this.audio.audioService.isPaused()) continue;
                    this.audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // Without a playback service only the downloaded-flag check runs, so no status
                // changes and no queued download starts.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item == null) continue;
                    String id = item.getUri();
                    // Skips items with no cache entry, entries not marked downloaded, and entries
                    // whose file is still cached while keepCache is on; all the others lose their
                    // downloaded flag.
                    if (!this.audio.audioCacheService.hasItem(id) || !this.audio.audioCacheService.getItem(id).isDownloaded() || keepCache && this.audio.isAudioCached(id)) continue;
                    this.audio.audioCacheService.setDownloaded(id, false);
                    changed = true;
                }
            }
        } else {
            if (this.audio.playlist == null) return new Boolean(changed);
            if (this.audio.audioCacheService != null) return new Boolean(changed);
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        BaseAdapter baseAdapter;
        Boolean result = (Boolean)object;
        // The redraw needs three things: the task is not cancelled, something changed, and an
        // adapter exists. The cast holds because doInBackground returns a Boolean on every path.
        if (!this.isCancelled() && result.booleanValue() && (baseAdapter = (BaseAdapter)this.audio.getListAdapter()) != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Background pass that reconciles the cache service's records for every playlist item with the
 * cache settings and the audio service's playback state. It clears download flags the settings or
 * files no longer back, starts queued downloads, and fixes the playing, streaming and paused
 * statuses. It returns whether anything changed, and onPostExecute then refreshes the list.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12
extends AsyncTask {
    /**
     * Not set by any constructor; it must be assigned before execute, since doInBackground reads
     * it first.
     */
    Audio85685 audio;

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        boolean changed = false;
        // Without a playlist or cache service there is nothing to reconcile, so the result is
        // false and no refresh happens.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return new Boolean(changed);
        }
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean queueEnabled = CacheSettings.isAutoDownload();
        if (this.audio.audioService != null) {
            // When the service is playing another list, an empty item is compared against. The
            // later checks also require playingFromList, so no row here receives a playback
            // status.
            boolean playingFromList = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentItem = playingFromList ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int n = this.audio.playlist.size();
            // isCancelled is checked on every step, so a cancel stops the pass between items.
            for (int i = 0; i < n && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.audio.playlist.getItem(i);
                if (audioItem == null) continue;
                String key = audioItem.getUri();
                boolean isCurrent = audioItem.isSameAs(currentItem);
                if (this.audio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                    // A downloaded flag survives only when caching is on and the activity confirms
                    // the file. Either failing clears it.
                    if (cacheItem.isDownloaded() && !(cacheEnabled && this.audio.isDownloaded(key))) {
                        this.audio.audioCacheService.setDownloaded(key, false);
                        changed = true;
                    }
                    CacheState cacheState = cacheItem.getState();
                    // Queued items are downloaded only with auto-download on, and never for
                    // non-cacheable or live-stream items.
                    if (queueEnabled && cacheState == CacheState.QUEUED) {
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingFromList || !isCurrent)) {
                        this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Only the current item of the list being played goes on to receive a live status.
                if (!playingFromList || !isCurrent) continue;
                if (this.audio.audioService.isPlaying()) {
                    if (this.audio.audioService.isStreaming()) {
                        this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                        changed = true;
                        continue;
                    }
                    this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                    changed = true;
                    continue;
                }
                // A current item that is neither playing nor paused keeps whatever status it had.
                if (!this.audio.audioService.isPaused()) continue;
                this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
            }
        } else {
            // Without an audio service, only the download flags are checked and no playback status
            // is touched.
            int n = this.audio.playlist.size();
            for (int i = 0; i < n && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.audio.playlist.getItem(i);
                if (audioItem == null) continue;
                String key = audioItem.getUri();
                if (!this.audio.audioCacheService.hasItem(key) || !this.audio.audioCacheService.getItem(key).isDownloaded() || cacheEnabled && this.audio.isDownloaded(key)) continue;
                this.audio.audioCacheService.setDownloaded(key, false);
                changed = true;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        // The list is refreshed only when the pass was not cancelled and changed at least one
        // record.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

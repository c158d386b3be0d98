/*
 * Runs a sync pass off the UI thread over the player's playlist. For each item it compares the
 * cache entry with file presence, the cache settings and the audio service's playback state, and
 * rewrites the entry through cacheService. The Boolean result reaches onPostExecute on the UI
 * thread, which then refreshes the list adapter of the Audio85726 player held in the player field.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache-service entries into line with files on storage and with current playback,
 * returning true when any entry changed.
 */
final class BackgroundTask extends AsyncTask<Object, Object, Boolean>
{
    /**
     * Read by doInBackground and onPostExecute with no null check, so it must be set before
     * execute.
     */
    Audio85726 player;
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Boolean changed) {
        // A cancelled task never refreshes the list, even when entries changed.
        if (!this.isCancelled() && changed) {
            // The cast assumes the list adapter is a BaseAdapter. notifyDataSetChanged makes the
            // list redraw with the updated cache states.
            final BaseAdapter baseAdapter = (BaseAdapter)this.player.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final Boolean doInBackground(final Object[] array) {
        boolean changed;
        // With no playlist or cache service the task reports no change.
        if (this.player.playlist == null || this.player.cacheService == null) {
            changed = false;
        }
        else {
            // Both cache settings are read once per pass, not once per item.
            final boolean storageAvailable = CacheSettings.isCacheEnabled();
            final boolean networkAvailable = CacheSettings.isAutoDownload();
            if (this.player.audioService != null) {
                // This is true only when the service holds this same playlist. It gates both the
                // stale-state reset and the live status update below.
                final boolean isCurrentPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                AudioItem currentItem;
                // An empty item stands in for the current one when another playlist is playing, so
                // no item matches it.
                if (isCurrentPlaylist) {
                    currentItem = this.player.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                changed = false;
                // Cancellation is checked on every iteration so the loop stops early.
                for (int count = this.player.playlist.size(), i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem audioItem = this.player.playlist.getItem(i);
                    if (audioItem != null) {
                        // The item's URI is the key for every cache-service lookup and update
                        // below.
                        final String key = audioItem.getUri();
                        final boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.player.cacheService.hasItem(key)) {
                            final CacheItem cacheItem = this.player.cacheService.getItem(key);
                            // A downloaded entry whose file is missing, or with caching off, is
                            // marked not downloaded.
                            if (cacheItem.isDownloaded()) {
                                boolean fileAvailable = false;
                                if (storageAvailable) {
                                    // For example, a downloaded entry with caching enabled but no
                                    // file found by isCached gets setDownloaded(key, false), and
                                    // changed becomes true. With caching disabled the file is not
                                    // checked at all.
                                    fileAvailable = Audio85726.isCached(this.player, key);
                                }
                                if (!fileAvailable) {
                                    this.player.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                            // The state comes from the cacheItem fetched before any setDownloaded
                            // call above.
                            final CacheState state = cacheItem.getState();
                            // Queued items start downloading only with auto-download on, and only
                            // when they are not live streams.
                            if (networkAvailable && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                    // changed is not set here, so requesting a download alone does
                                    // not refresh the list.
                                    this.player.cacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.player.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is set from the service last, overriding the
                        // stale-state reset above.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.player.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service only the downloaded-file check runs; playback states
                // stay as they are.
                changed = false;
                for (int count = this.player.playlist.size(), j = 0; j < count && !this.isCancelled(); ++j) {
                    final AudioItem audioItem = this.player.playlist.getItem(j);
                    if (audioItem != null) {
                        final String key = audioItem.getUri();
                        // Entries are only marked not downloaded here. No queued download is
                        // started without the audio service.
                        if (this.player.cacheService.hasItem(key) && this.player.cacheService.getItem(key).isDownloaded()) {
                            boolean fileAvailable = false;
                            if (storageAvailable) {
                                fileAvailable = Audio85726.isCached(this.player, key);
                            }
                            if (!fileAvailable) {
                                this.player.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // changed is true when at least one entry was rewritten. A cancelled pass returns whatever
        // it saw before stopping, though onPostExecute will not receive it.
        return new Boolean(changed);
    }
}

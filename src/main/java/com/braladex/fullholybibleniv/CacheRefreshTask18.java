/*
 * Runs in the background over every playlist item known to the cache service. It clears the
 * downloaded mark when caching is off or isCached says no, starts queued downloads, and sets
 * playing, streaming, paused or stopped states from the audio service. The boolean result tells
 * onPostExecute whether to refresh the list adapter. The activity field must be set before
 * execute, since doInBackground reads it with no null check.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* Brings the cache entries' download and playback states in line with the playlist and the player. */
final class CacheRefreshTask18 extends AsyncTask {
    /**
     * Assigned by the caller before execute; no constructor sets it.
     */
    Audio85714 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or cache service the task reports no change, and the adapter is not
        // refreshed.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownload();
            // With an audio service, states are synced against its current item; without one, only
            // downloaded marks are checked.
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service plays another playlist, isSameAs compares each item against
                // AudioItem.empty() instead of the service's current item.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                int i = 0;
                changed = false;
                // isCancelled is checked before each item, so a cancel ends the loop early and
                // changed holds only what was done so far.
                while (i < size && !isCancelled()) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        boolean isSameAs = audioItem.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            CacheItem item = this.activity.audioCacheService.getItem(key);
                            // Example: with caching off, a downloaded entry is unmarked even if
                            // its file exists; with caching on, only when isCached returns false.
                            if (item.isDownloaded() && (!cacheEnabled || !Audio85714.isCached(this.activity, key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // A queued entry downloads only with auto download on, a cacheable
                            // item and no live stream; starting a download never sets changed.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable()) {
                                    if (!audioItem.getType().isLiveStream()) {
                                        this.activity.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isSameAs)) {
                                // An entry marked playing or streaming that is not the service's
                                // current item in this playlist becomes STOPPED.
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item, state follows the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused, untouched otherwise. This runs even
                        // when the cache service has no entry for the key.
                        if (isCurrentPlaylist && isSameAs) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without an audio service, playback states are left as they are and only stale
                // downloaded marks are cleared.
                int size = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!cacheEnabled || !Audio85714.isCached(this.activity, key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // Boxed because this raw AsyncTask returns Object, which onPostExecute casts back to
        // Boolean.
        return new Boolean(changed);
    }

    /**
     * No cleanup is needed here; AsyncTask calls onCancelled instead of onPostExecute for a
     * cancelled task.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled run, or one that changed nothing, skips the refresh.
        if (!isCancelled() && changed.booleanValue()) {
            // Cast to BaseAdapter to reach notifyDataSetChanged; with no adapter set, nothing is
            // refreshed.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Brings the cache service's records for each playlist item in line with the player's state on a
 * background thread. For each item the cache knows, it drops the downloaded mark when caching is
 * off or the file check fails. It starts queued downloads when auto download is on, and resets
 * PLAYING or STREAMING records that are no longer current to STOPPED. If the service is playing
 * this playlist, the current item's record is then set from live playback. doInBackground reports
 * whether any record changed, and onPostExecute redraws the list only for a true result on an
 * uncancelled task.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask10 extends AsyncTask {

    /**
     * The player must be set before execute(), since doInBackground reads it at once and no
     * constructor argument supplies it.
     */
    Audio85680 player;

    CacheRefreshTask10() {
        super();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if((this.player.playlist != null) && (this.player.cacheService != null)) {
            boolean cacheAvailable = CacheSettings.isCacheEnabled();
            boolean downloadEnabled = CacheSettings.isAutoDownload();
            // Without a bound audio service, only the downloaded marks are checked; playback
            // status is never touched.
            if(this.player.audioService != null) {
                boolean isCurrentPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                AudioItem currentItem = null;
                // For another playlist, each item is compared with AudioItem.empty(). The status
                // updates below also require isCurrentPlaylist, so no item there counts as
                // current.
                if(isCurrentPlaylist) {
                    currentItem = this.player.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }

                int count = this.player.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so cancel() stops the scan between
                // items; the item in progress still finishes.
                for(int index = 0; index < count && !this.isCancelled(); ++index) {
                    AudioItem item = this.player.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if(this.player.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(url);
                            // An item marked cached is unmarked when caching is unavailable or
                            // isCached fails for its URL.
                            if((cacheItem.isDownloaded()) && !(cacheAvailable && this.player.isCached(url))) {
                                this.player.cacheService.setDownloaded(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            if((downloadEnabled) && (state == CacheState.QUEUED)) {
                                // A queued record is downloaded only when the item is cacheable
                                // and not a live stream.
                                if((item.isCacheable()) && (!item.getType().isLiveStream())) {
                                    this.player.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem))) {
                                // Reached only when the record is not a queued item with auto
                                // download on. A PLAYING or STREAMING record for an item that is
                                // not the service's current one in this playlist is stopped.
                                this.player.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs whether or not the cache service already had a record for the
                        // URL. When the current item is neither playing nor paused, its status is
                        // left as it was.
                        if((isCurrentPlaylist) && (isCurrentItem)) {
                            if(this.player.audioService.isPlaying()) {
                                // isStreaming decides between STREAMING and PLAYING for the item
                                // being played.
                                if(this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.player.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                int count = this.player.playlist.size();
                changed = false;
                for(int index = 0; index < count && !this.isCancelled(); ++index) {
                    AudioItem item = this.player.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        if((this.player.cacheService.hasItem(url)) && (this.player.cacheService.getItem(url).isDownloaded()) && !(cacheAvailable && this.player.isCached(url))) {
                            this.player.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            // With no playlist or no cache service, nothing is inspected and the result is false.
            changed = false;
        }

        // The flag is boxed because this raw AsyncTask passes its result as an Object;
        // onPostExecute unboxes it.
        return new Boolean(changed);
    }

    /**
     * Cancelling needs no cleanup here. AsyncTask does not call onPostExecute after cancel, and
     * onPostExecute also checks isCancelled itself.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        if((!this.isCancelled()) && (((Boolean)result).booleanValue())) {
            // The list adapter is cast to BaseAdapter to reach notifyDataSetChanged; a null
            // adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

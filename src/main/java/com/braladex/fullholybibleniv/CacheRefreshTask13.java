/*
 * Brings the cache service's per-item records in line with the owner's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if any record changed. With a playback
 * service it also marks the current item as playing, streaming or paused, stops stale playing
 * marks and can start queued downloads. Without a playback service it only clears download marks.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask13 extends AsyncTask
{
    /**
     * No constructor sets this field, so it must be assigned before execute, because
     * doInBackground dereferences it at once.
     */
    Audio85687 owner;

    @Override
    protected final void onCancelled()
    {
    }

    // Brings the cache states of the playlist items in line with the current playback.
    @Override
    protected final Object doInBackground(final Object[] array)
    {
        // This value goes to onPostExecute; it stays false when the playlist or the cache service
        // is missing.
        boolean changed = false;
        if(this.owner.playlist != null && this.owner.cacheService != null)
        {
            // Both settings are read once per run, so every item in the pass sees the same values.
            final boolean removeStale = CacheSettings.isCacheEnabled();
            final boolean keepDownloads = CacheSettings.isAutoDownload();
            if(this.owner.audioService != null)
            {
                // When the service is playing a different playlist, the current item becomes an
                // empty item. As a result no entry here counts as current, and every cached
                // playing or streaming mark gets stopped.
                final boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                {
                    currentItem = this.owner.audioService.getCurrentItem();
                }
                else
                {
                    currentItem = AudioItem.empty();
                }
                boolean itemsChanged = false;
                // isCancelled is checked before each item so a cancelled run stops early; changes
                // already made stay in the cache service.
                for(int size = this.owner.playlist.size(), i = 0; i < size && !this.isCancelled(); ++i)
                {
                    final AudioItem item = this.owner.playlist.getItem(i);
                    if(item != null)
                    {
                        final String path = item.getUri();
                        final boolean sameAs = item.isSameAs(currentItem);
                        if(this.owner.cacheService.hasItem(path))
                        {
                            final CacheItem cacheItem = this.owner.cacheService.getItem(path);
                            // Clears the downloaded mark unless caching is on and the file is
                            // still cached.
                            if(cacheItem.isDownloaded() && !(removeStale && this.owner.isFileCached(path)))
                            {
                                this.owner.cacheService.setDownloaded(path, false);
                                itemsChanged = true;
                            }
                            final CacheState status = cacheItem.getState();
                            // A queued record with auto-download on is handled only in this
                            // branch, and it is sent to download only when cacheable and not a
                            // live stream. Any other record marked playing or streaming that is
                            // not the current item is reset to stopped.
                            if(keepDownloads && status == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getType().isLiveStream())
                                {
                                    this.owner.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !sameAs))
                            {
                                this.owner.cacheService.setStatus(path, CacheState.STOPPED);
                                itemsChanged = true;
                            }
                        }
                        // The current item's record is rewritten on every run and counted as a
                        // change, so a playing or paused track refreshes the adapter each time the
                        // task runs.
                        if(samePlaylist && sameAs)
                        {
                            if(this.owner.audioService.isPlaying())
                            {
                                if(this.owner.audioService.isStreaming())
                                {
                                    this.owner.cacheService.setStatus(path, CacheState.STREAMING);
                                    itemsChanged = true;
                                }
                                else
                                {
                                    this.owner.cacheService.setStatus(path, CacheState.PLAYING);
                                    itemsChanged = true;
                                }
                            }
                            else if(this.owner.audioService.isPaused())
                            {
                                this.owner.cacheService.setStatus(path, CacheState.PAUSED);
                                itemsChanged = true;
                            }
                        }
                    }
                }
                changed = itemsChanged;
            }
            else
            {
                boolean itemsChanged = false;
                for(int count = this.owner.playlist.size(), k = 0; k < count && !this.isCancelled(); ++k)
                {
                    final AudioItem audioItem = this.owner.playlist.getItem(k);
                    if(audioItem != null)
                    {
                        final String path = audioItem.getUri();
                        // Without a playback service no item can be current, so only download
                        // marks are checked. A mark is kept only when caching is on and the file
                        // is still cached.
                        if(this.owner.cacheService.hasItem(path) && this.owner.cacheService.getItem(path).isDownloaded())
                        {
                            boolean stale = false;
                            if(removeStale)
                            {
                                stale = this.owner.isFileCached(path);
                            }
                            if(!stale)
                            {
                                this.owner.cacheService.setDownloaded(path, false);
                                itemsChanged = true;
                            }
                        }
                    }
                }
                changed = itemsChanged;
            }
        }
        else if(this.owner.playlist != null)
        {
            final AudioCacheService cacheService = this.owner.cacheService;
        }
        // The flag is boxed so that AsyncTask can pass it through to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(final Object o)
    {
        final Boolean result = (Boolean)o;
        if(!this.isCancelled() && result)
        {
            // notifyDataSetChanged redraws the rows from the updated cache records.
            final BaseAdapter baseAdapter = (BaseAdapter)this.owner.getListAdapter();
            if(baseAdapter != null)
            {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

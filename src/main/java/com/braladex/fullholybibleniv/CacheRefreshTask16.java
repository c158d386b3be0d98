/*
 * Walks every item of the Audio85702 playlist on a worker thread, bringing the cache service's
 * records into line with the cache settings and the playback service. doInBackground returns a
 * Boolean that is true if any record was written. onPostExecute refreshes the list adapter only
 * when that value is true and the task is not cancelled. The constructor does not set audio, so it
 * must be assigned before execute.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* package private */ // class CacheRefreshTask16
final class CacheRefreshTask16 extends AsyncTask
{
    Audio85702 audio;

    CacheRefreshTask16()
    {
        super();
    }

    @Override
    protected final Object doInBackground(final Object... nothing)
    {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to check, and false is returned,
        // so the adapter is left alone.
        if (this.audio.playlist == null || this.audio.cacheService == null)
        {
            changed = false;
        }
        else
        {
            final boolean cache = CacheSettings.isCacheEnabled();
            final boolean download = CacheSettings.isAutoDownload();
            final boolean service = this.audio.audioService != null;
            // With a playback service the loop also updates each item's play state; without one,
            // only the downloaded flags are checked.
            if (service)
            {
                // contained is true when the service holds this same playlist; if not, si is
                // AudioItem.empty() instead of the service's current item.
                final boolean contained = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                final AudioItem si = contained ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = this.audio.playlist.size();
                // The loop also tests isCancelled, so a cancel stops the scan between items;
                // records already written stay written.
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    final AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null)
                    {
                        final String id = item.getUri();
                        final boolean sameSi = item.isSameAs(si);
                        if (this.audio.cacheService.hasItem(id))
                        {
                            final CacheItem ci = this.audio.cacheService.getItem(id);
                            // A pending download request is dropped when caching is off or
                            // isTrackCached rejects the id. Only a dropped request marks a change.
                            if (ci.isDownloaded())
                            {
                                // Example: caching is on and isTrackCached returns false for a
                                // downloaded item, so its flag is cleared and changed becomes
                                // true. If it returns true, nothing is written.
                                final boolean reallyDownload = cache ? Audio85702.isTrackCached(this.audio, id) : false;
                                if (!reallyDownload)
                                {
                                    this.audio.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }
                            final CacheState cachestate = ci.getState();
                            // A QUEUED entry is sent to download only when auto download is on,
                            // the item is cacheable and it is not a live stream. Starting the
                            // download does not set changed.
                            if (download && cachestate == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getType().isLiveStream())
                                {
                                    this.audio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this playlist becomes STOPPED. Example: track 2 still
                                // shows PLAYING while the service is on track 5, so track 2 is
                                // reset.
                                if (!contained || !sameSi)
                                {
                                    this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs whether or not hasItem was true. When the service is neither
                        // playing nor paused, nothing is written for the current item.
                        if (contained && sameSi)
                        {
                            if (this.audio.audioService.isPlaying())
                            {
                                if (this.audio.audioService.isStreaming())
                                {
                                    this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused())
                            {
                                this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a playback service, play states are left as they are, and only the
                // downloaded flags are checked against the cache settings.
                final int count = this.audio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++)
                {
                    final AudioItem item = this.audio.playlist.getItem(index);
                    if (item != null)
                    {
                        final String id = item.getUri();
                        if (this.audio.cacheService.hasItem(id))
                        {
                            final CacheItem ci = this.audio.cacheService.getItem(id);
                            if (ci.isDownloaded())
                            {
                                final boolean reallyDownload = cache ? Audio85702.isTrackCached(this.audio, id) : false;
                                if (!reallyDownload)
                                {
                                    this.audio.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    /**
     * A cancelled task does not reach onPostExecute, so the list view is left untouched.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        final Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue())
        {
            final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

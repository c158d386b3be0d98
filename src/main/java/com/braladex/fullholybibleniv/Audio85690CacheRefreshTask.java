/*
 * Runs in the background to match each playlist item's cache entry with the cache settings and the
 * playback service's state. On the UI thread, it then refreshes the list adapter if anything
 * changed. doInBackground returns a Boolean on every path, and onPostExecute unboxes it. A
 * cancelled task skips the refresh.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio85690CacheRefreshTask
extends AsyncTask<Object, Object, Object>
{
    /**
     * No constructor assigns this field, so it must be set before execute; doInBackground reads
     * through it at once.
     */
    Audio85690 audio;

    @Override
    protected void onPostExecute(Object result)
    {
        boolean dataChanged = (Boolean) result;

        if (!isCancelled() && dataChanged)
        {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected Object doInBackground(Object ... params)
    {
        boolean dataChanged = false;
        Playlist playlist = audio.playlist;

        // With no playlist or cache service nothing is compared, and the result is false.
        if(playlist == null || audio.audioCacheService == null)
        {
            return new Boolean(dataChanged);
        }

        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownload();

        AudioService service = audio.audioService;
        if (service != null)
        {
            // The service's current item counts only when the service plays this same playlist;
            // otherwise an empty placeholder is used, and the samePlaylist term below forces
            // isCurrentItem false.
            boolean samePlaylist = audio.playlist.isSamePlaylist(
                    audio.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist
                    ? audio.audioService.getCurrentItem()
                    : AudioItem.empty();

            int count = playlist.size();
            // Cancellation is checked before each item, so a cancelled pass stops part way, and
            // changes already made stay in the cache service.
            for(int i = 0; i < count && !isCancelled(); ++i)
            {
                AudioItem item = playlist.getItem(i);
                if (item == null)
                    continue;

                // The item URI is the cache key for every lookup and update below.
                String key = item.getUri();
                boolean isCurrentItem =
                        item.isSameAs(currentItem) &&
                        samePlaylist;

                if(audio.audioCacheService.hasItem(key))
                {
                    CacheItem cacheItem = audio.audioCacheService.getItem(key);
                    if(cacheItem.isDownloaded())
                    {
                        // The downloaded flag is kept only when caching is enabled and the file is
                        // in the cache; every other downloaded entry is reset.
                        boolean isItemCurrent = cacheEnabled && audio.isTrackCached(key);
                        if(!isItemCurrent)
                        {
                            audio.audioCacheService.setDownloaded(key, false);
                            dataChanged = true;
                        }
                    }

                    CacheState cacheState = cacheItem.getState();
                    // A queued entry starts downloading only when auto-download is on and the item
                    // is cacheable and not a live stream.
                    if(autoDownload && cacheState == CacheState.QUEUED)
                    {
                        if(item.isCacheable() && !item.getType().isLiveStream())
                            audio.audioCacheService.download(item.getUri(), false, false);
                    }
                    else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                    {
                        // A PLAYING or STREAMING state on an item that is not current is stale, so
                        // it is reset to STOPPED; the current item keeps it here.
                        if(!isCurrentItem)
                        {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            dataChanged = true;
                        }
                    }
                }

                // This runs even when the cache had no entry for the key. For example, an entry
                // marked STREAMING while the service is paused becomes PAUSED. When the service is
                // neither playing nor paused, the state is left alone.
                if(isCurrentItem)
                {
                    // While playing, dataChanged is set on every pass, so the adapter is refreshed
                    // each time this task runs.
                    if (service.isPlaying())
                    {
                        if (service.isStreaming())
                        {
                            audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                            dataChanged = true;
                        }
                        else
                        {
                            audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                            dataChanged = true;
                        }
                    }
                    else if(service.isPaused())
                    {
                        audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        dataChanged = true;
                    }
                }
            }
        }
        else
        {
            // no audio service: only reset the downloaded flags
            int count = playlist.size();
            // With no playback service no item can be current, so this loop changes no playback
            // states.
            for (int i = 0; i < count && !isCancelled(); ++i)
            {
                AudioItem item = playlist.getItem(i);
                if (item == null)
                    continue;

                String key = item.getUri();
                if (audio.audioCacheService.hasItem(key))
                {
                    CacheItem cacheItem = audio.audioCacheService.getItem(key);
                    if (cacheItem.isDownloaded())
                    {
                        boolean isItemCurrent = cacheEnabled && audio.isTrackCached(key);
                        if (!isItemCurrent)
                        {
                            audio.audioCacheService.setDownloaded(key, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        }

        return new Boolean(dataChanged);
    }
}

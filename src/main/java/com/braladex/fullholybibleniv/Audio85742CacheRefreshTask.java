package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronously updates cache if needed when fetching list.
 */
final class Audio85742CacheRefreshTask extends AsyncTask<Object,Object,Object> {
    /**
     * Must be set before execute(); doInBackground reads it without a null check.
     */
    Audio85742 audio;

    @Override
    protected Object doInBackground(Object ... args) {
        boolean update = false;
        // It needs both a playlist and a cache service; otherwise nothing changes and the result
        // is false.
        if(audio.playlist != null && audio.cacheService != null) {
            boolean flushCache = CacheSettings.isCacheEnabled();
            boolean enablePlay = CacheSettings.isAutoDownload();
            /*
             * If there is a player service then check if the current playing audio
             * item is in the playlist so that the flags of the items can be updated.
             */
            if(audio.audioService != null) {
                // Now-playing only counts when the service's playlist matches this one; otherwise
                // an empty item stands in, so no row matches it.
                boolean inList = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem nowPlaying;
                if(inList){
                    nowPlaying = audio.audioService.getCurrentItem();
                } else {
                    nowPlaying = AudioItem.empty();
                }

                /* Iterate through all of the files in the audio list */
                final int count = audio.playlist.size();
                for(int index = 0; index < count; index++) {
                    // Cancellation is checked per item, and onPostExecute then skips the refresh.
                    if(isCancelled()){
                        break;
                    }

                    AudioItem item = audio.playlist.getItem(index);
                    // Null entries are skipped rather than stopping the scan.
                    if(item == null){
                        continue;
                    }

                    String aid = item.getUri();
                    /* Check to see if this is the same item as now playing */
                    boolean isMatchingItem = item.isSameAs(nowPlaying);

                    /* If the AudioCacheService has a record of the item then start... */
                    if(audio.cacheService.hasItem(aid)) {
                    /* get the cache item from the audio cache service record */
                        CacheItem cacheItem = audio.cacheService.getItem(aid);
                        /*
                         * Clear the downloaded flag unless caching is enabled and
                         * the cached file still exists
                         */
                        if(cacheItem.isDownloaded()
                                && !(flushCache && audio.isCached(aid))){
                            audio.cacheService.setDownloaded(aid, false);
                            update = true;
                        }
                        /*
                          * If the flags for the current audio item are still marked with one of the
                          * playing states, but the current audio item in the AudioService is no longer
                          * the same item then change this to a stopped state to update the UI .
                          */
                        CacheState state = cacheItem.getState();
                        // QUEUED items only download when auto-download is on and the item can be
                        // cached and is no live stream.
                        if (enablePlay && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                audio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state ==  CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!inList || !isMatchingItem)) {
                            audio.cacheService.setStatus(aid, CacheState.STOPPED);
                            update = true;
                        }
                    }
                    /*
                      * If the current audio item matched the current playing item in the audio service
                      * then test the media player state and update the cache state accordingly.
                      */
                    if(inList && isMatchingItem){
                        if(audio.audioService.isPlaying()) {
                            if(audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(aid, CacheState.STREAMING);
                                update = true;
                            } else {
                                audio.cacheService.setStatus(aid, CacheState.PLAYING);
                                update = true;
                            }
                        } else if(audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(aid, CacheState.PAUSED);
                            update = true;
                        }
                    }
                }
            } else {
                /* Without a player service only the cached files are checked */
                final int count = audio.playlist.size();
                for(int index = 0; index < count; index++) {
                    if(isCancelled()){
                        break;
                    }

                    AudioItem item = audio.playlist.getItem(index);
                    if(item == null){
                        continue;
                    }

                    String aid = item.getUri();
                    if(audio.cacheService.hasItem(aid)
                            && audio.cacheService.getItem(aid).isDownloaded()
                            && !(flushCache && audio.isCached(aid))) {
                        audio.cacheService.setDownloaded(aid, false);
                        update = true;
                    }
                }
            }
        } else {
            if(audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
        }
        // Boxed so onPostExecute can cast the Object result back to Boolean.
        return new Boolean(update);
    }

    @Override
    protected void onCancelled(){}

    @Override
    protected void onPostExecute(Object result) {
        Boolean update = (Boolean) result;
        // The list is refreshed only when something changed and the task was not cancelled.
        if(!isCancelled() && update.booleanValue()){
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}

package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache service's per-item flags and status into line with the playlist and the audio
 * service off the UI thread. It returns whether anything changed.
 */
final class CacheStateUpdateTask2 extends AsyncTask<Object, Integer, Object> {

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPostExecute(final Object result) {
        // The result is always a Boolean built by doInBackground, so this cast holds.
        final boolean changed = ((Boolean)result).booleanValue();
        // The list is only redrawn if the task was not cancelled and at least one item's state
        // changed.
        if (isCancelled()==false && changed==true) {
            // update UI only if necessary
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Object doInBackground(final Object... unused) {
        boolean changed = false;
        
        if (activity.playlist != null && activity.cacheService != null) {
            final boolean cacheEnabled = CacheSettings.isCacheEnabled();
            final boolean cacheWifiOnly = CacheSettings.isWifiOnly();
    
            if (activity.audioService != null) {
                // compare with the AudioService playlist to determine the playback state
                final boolean samePlaylist = activity.playlist.contains(activity.audioService.getPlaylist());
                final AudioItem serviceItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int listSize = activity.playlist.size();
                AudioItem item;
                String name;
                boolean sameItem;
                // Cancellation is checked on every pass, so a cancelled run stops early and
                // reports the changes made so far.
                for (int i=0; i<listSize && isCancelled()==false; ++i) {
                    item = activity.playlist.get(i);
                    if (item != null) {
                        name = item.getName();
                        sameItem = item.matches(serviceItem);
                        if (activity.cacheService.hasItem(name) == true) {
                            final CacheItem cacheItem = activity.cacheService.getItem(name);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded item loses its flag when caching is off or the
                                // track is not new.
                                if (!cacheEnabled || !activity.isNewTrack(name)) {
                                    activity.cacheService.setDownloaded(name, false);
                                    changed = true;
                                }
                            }
                            final CacheState status = cacheItem.getStatus();
                            // In wifi-only mode a queued remote item from a non-local source is
                            // asked to download again. This branch never sets changed.
                            if (cacheWifiOnly == true && status == CacheState.QUEUED) {
                                if (item.isRemote() == true && item.getSource().isLocal() == false) {
                                    activity.cacheService.download(item.getName(), false, false);
                                }
                            }
                            // update service that we are NOT PLAYING if we were playing
                            else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
                                    (samePlaylist==false || sameItem==false)) {
                                activity.cacheService.setStatus(name, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The playing, streaming or paused status is written last, so it overrides
                        // the STOPPED status set above for the service's current item.
                        if (samePlaylist == true && sameItem == true) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    // mark the current item as streaming
                                    activity.cacheService.setStatus(name, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    activity.cacheService.setStatus(name, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(name, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service, only the downloaded flags are brought up to date.
                // Playback statuses are left untouched.
                final int listSize = activity.playlist.size();
                AudioItem item;
                String name;
                for (int i=0; i<listSize && isCancelled()==false; ++i) {
                    item = activity.playlist.get(i);
                    if (item != null) {
                        name = item.getName();
                        if (activity.cacheService.hasItem(name) == true) {
                            final CacheItem cacheItem = activity.cacheService.getItem(name);
                            if (cacheItem.isDownloaded()) {
                                if (!cacheEnabled || !activity.isNewTrack(name)) {
                                    activity.cacheService.setDownloaded(name, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }
    
    Audio85705 activity;
}

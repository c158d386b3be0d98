package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class CacheUpdateTask22 extends AsyncTask {
  /**
   * Set by the caller before execute(); every method reads it without a null check.
   */
  Audio85734 audio;
  

  protected final void onCancelled() { }
  
  
  /**
   * Runs off the UI thread and returns whether any cache entry changed, so onPostExecute redraws
   * only when needed. Stops early between items once cancelled.
   */
  protected final Object doInBackground(Object params[]) {
    boolean updated = false;
    if (audio.playlist != null && audio.audioCacheService != null) {
      boolean cachingEnabled = CacheSettings.isCacheEnabled();
      boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
      if (audio.audioService != null) {
        // When this playlist is not the one loaded in the service, an empty item stands in for the
        // current one, so no entry can match as playing.
        boolean playlistActive = audio.playlist.isSameAs(audio.audioService.getPlaylist());
        AudioItem currentItem = playlistActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = audio.playlist.size();
        
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.playlist.get(i);
          if (item == null) continue;
          String url = item.getUrl();
          boolean candidate = item.isSameAs(currentItem);
          
          if (audio.audioCacheService.contains(url)) {
            CacheItem cacheItem = audio.audioCacheService.get(url);
            if (cacheItem.isCached()) {
              // A cached copy is kept only while caching is on and the track passes isNewTrackUrl;
              // anything else is marked uncached.
              boolean shouldPurge = !(cachingEnabled && Audio85734.isNewTrackUrl(audio, url));
              if (shouldPurge) {
                audio.audioCacheService.setCached(url, false);
                updated = true;
              }
            } 
            CacheState currentState = cacheItem.getState();
            if (autoDownloadEnabled && currentState == CacheState.QUEUED) {
              boolean queueFound = (item.isCacheable() && !item.getCacheEntry().isValid());
              if (queueFound) {
                audio.audioCacheService.setQueued(item.getUrl(), false, false);
              }
            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
              // An entry still marked playing or streaming that is not the current item of the
              // active playlist is stopped, so only one entry shows as live.
              boolean hasInactive = (!playlistActive || !candidate);
              if (hasInactive) {
                audio.audioCacheService.setState(url, CacheState.STOPPED);
                updated = true;
              } 
            } 
          } 
          
          // Runs for the current item even when the cache has no entry for its URL.
          if (playlistActive && candidate) {

            
            if (audio.audioService.isPlaying()) {
              if (audio.audioService.isStreaming()) {
                audio.audioCacheService.setState(url, CacheState.STREAMING);
                updated = true;
              } else {
                audio.audioCacheService.setState(url, CacheState.PLAYING);
                updated = true;
              } 
            } else if (audio.audioService.isPaused()) {
              audio.audioCacheService.setState(url, CacheState.PAUSED);
              updated = true;
            } 
          }
        } 
      } else {
        // Without the player service only the purge rule applies; playback states are left as they
        // are.
        int count = audio.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.playlist.get(i);
          if (item == null)
            continue; 
          String url = item.getUrl();
          if (audio.audioCacheService.contains(url)) {
            CacheItem cacheItem = audio.audioCacheService.get(url);
            if (cacheItem.isCached()) {
              boolean shouldPurge = !(cachingEnabled && Audio85734.isNewTrackUrl(audio, url));
              if (shouldPurge) {
                audio.audioCacheService.setCached(url, false);
                updated = true;
              } 
            } 
          } 
        } 
      } 
    } else if (audio.playlist != null) {
      AudioCacheService cacheService = audio.audioCacheService;
    } 
    return new Boolean(updated);
  }
  
  protected final void onPostExecute(Object result) {
    Boolean updated = (Boolean)result;
    // A cancelled task or a pass with no changes leaves the list untouched.
    if (!isCancelled() && updated.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged(); 
    } 
  }
}

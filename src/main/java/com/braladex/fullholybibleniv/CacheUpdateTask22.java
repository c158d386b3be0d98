/*
 * Background pass over the Audio85734 playlist that keeps each cache entry consistent with the
 * settings and the audio service. Downloaded flags are cleared where caching is off or the file is
 * missing, and queued cacheable, non-live items are downloaded under auto-download. The service's
 * current item is given STREAMING, PLAYING or PAUSED, and other playing entries are set to
 * STOPPED. The Boolean result tells onPostExecute whether to refresh the adapter, and the audio
 * field has to be assigned before execute.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class CacheUpdateTask22 extends AsyncTask {
  /**
   * Screen supplying playlist, audioCacheService and audioService; the task has no constructor, so
   * the caller sets it.
   */
  Audio85734 audio;
  

  protected final void onCancelled() { }
  
  
  /**
   * Yields true only after a setDownloaded or setStatus call; download requests do not count. With
   * no playlist or cache service, it yields false and changes nothing.
   */
  protected final Object doInBackground(Object params[]) {
    boolean updated = false;
    if (audio.playlist != null && audio.audioCacheService != null) {
      boolean cachingEnabled = CacheSettings.isCacheEnabled();
      boolean autoDownloadEnabled = CacheSettings.isAutoDownload();
      if (audio.audioService != null) {
        boolean playlistActive = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        // If the service is on another playlist, an empty item stands in for the current one.
        AudioItem currentItem = playlistActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = audio.playlist.size();
        
        // isCancelled is tested before each item, so cancelling stops the loop with earlier
        // changes kept.
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.playlist.getItem(i);
          if (item == null) continue;
          String url = item.getUri();
          boolean candidate = item.isSameAs(currentItem);
          
          if (audio.audioCacheService.hasItem(url)) {
            CacheItem cacheItem = audio.audioCacheService.getItem(url);
            if (cacheItem.isDownloaded()) {
              // A cached copy is kept only while caching is on and its cached file exists; anything
              // else is marked uncached.
              boolean shouldPurge = !(cachingEnabled && audio.isCached(url));
              if (shouldPurge) {
                audio.audioCacheService.setDownloaded(url, false);
                updated = true;
              }
            } 
            // The state comes from the entry read before setDownloaded, so it reflects the item as
            // it was when this pass reached it.
            CacheState currentState = cacheItem.getState();
            if (autoDownloadEnabled && currentState == CacheState.QUEUED) {
              boolean queueFound = (item.isCacheable() && !item.getType().isLiveStream());
              if (queueFound) {
                audio.audioCacheService.download(item.getUri(), false, false);
              }
            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
              // Example: the service moved to the next item, so this item's old PLAYING entry
              // becomes STOPPED.
              boolean hasInactive = (!playlistActive || !candidate);
              if (hasInactive) {
                audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                updated = true;
              } 
            } 
          } 
          
          // Runs whether or not the item has a cache entry; an idle service changes nothing.
          if (playlistActive && candidate) {

            
            if (audio.audioService.isPlaying()) {
              if (audio.audioService.isStreaming()) {
                audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                updated = true;
              } else {
                audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                updated = true;
              } 
            } else if (audio.audioService.isPaused()) {
              audio.audioCacheService.setStatus(url, CacheState.PAUSED);
              updated = true;
            } 
          }
        } 
      } else {
        // With no audio service, only stale downloaded flags are cleared.
        int count = audio.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.playlist.getItem(i);
          if (item == null)
            continue; 
          String url = item.getUri();
          if (audio.audioCacheService.hasItem(url)) {
            CacheItem cacheItem = audio.audioCacheService.getItem(url);
            if (cacheItem.isDownloaded()) {
              boolean shouldPurge = !(cachingEnabled && audio.isCached(url));
              if (shouldPurge) {
                audio.audioCacheService.setDownloaded(url, false);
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
    // Refreshes the list only when a finished, uncancelled pass reported a change.
    if (!isCancelled() && updated.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged(); 
    } 
  }
}

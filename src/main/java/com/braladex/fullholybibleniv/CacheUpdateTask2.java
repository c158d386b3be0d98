/*
 * Runs on a background thread and reconciles each playlist item's cache entry with the cache
 * settings and the player. An entry whose caching is off or whose file is gone is marked not
 * downloaded, and a queued item is sent to download when auto-download is on. The item the player
 * is on gets its playing, streaming or paused status, and stale playing entries become stopped.
 * doInBackground reports whether any entry changed, and onPostExecute then refreshes the list on
 * the UI thread. The audio field must be assigned before execute, since every step reads it.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class CacheUpdateTask2 extends AsyncTask {
  /**
   * Screen whose playlist, cache service and player are read. It has no constructor, so the caller
   * assigns it.
   */
  Audio85733 audio;
  

  protected final void onCancelled() { }
  
  
  /**
   * Returns Boolean true once any setDownloaded or setStatus call is made. A download request
   * alone leaves it false, and a null playlist or cache service returns false with nothing
   * touched.
   */
  protected final Object doInBackground(Object params[]) {
    boolean updated = false;
    if (audio.mPlaylist != null && audio.mAudioCache != null) {
      boolean cachingEnabled = CacheSettings.isCacheEnabled();
      boolean autoDownloadEnabled = CacheSettings.isAutoDownload();
      // With a player present, items are also matched against its current track; without one, only
      // the purge of downloaded flags runs.
      if (audio.mAudio != null) {
        boolean playlistActive = audio.mPlaylist.isSamePlaylist(audio.mAudio.getPlaylist());
        AudioItem currentItem = playlistActive ? audio.mAudio.getCurrentItem() : AudioItem.empty();
        int count = audio.mPlaylist.size();
        
        // Cancellation is checked before every item, so a cancelled run stops partway and keeps
        // the changes already made.
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.mPlaylist.getItem(i);
          if (item == null) continue;
          String url = item.getUri();
          boolean candidate = item.isSameAs(currentItem);
          
          if (audio.mAudioCache.hasItem(url)) {
            CacheItem cacheItem = audio.mAudioCache.getItem(url);
            if (cacheItem.isDownloaded()) {
              // A cached copy is kept only while caching is on and its cached file exists; anything
              // else is marked uncached.
              boolean shouldPurge = !(cachingEnabled && audio.isCachedFile(url));
              if (shouldPurge) {
                audio.mAudioCache.setDownloaded(url, false);
                updated = true;
              }
            } 
            // Read from the entry fetched before setDownloaded, so it reflects the state as it was
            // at the start of this item.
            CacheState currentState = cacheItem.getState();
            // Example: auto-download on, entry QUEUED, item cacheable and not a live stream, so a
            // download is requested.
            if (autoDownloadEnabled && currentState == CacheState.QUEUED) {
              boolean queueFound = (item.isCacheable() && !item.getType().isLiveStream());
              if (queueFound) {
                audio.mAudioCache.download(item.getUri(), false, false);
              }
            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
              // A PLAYING or STREAMING entry is stopped when the player is on another playlist or
              // on another item.
              boolean hasInactive = (!playlistActive || !candidate);
              if (hasInactive) {
                audio.mAudioCache.setStatus(url, CacheState.STOPPED);
                updated = true;
              } 
            } 
          } 
          
          // This also runs for items with no cache entry. STREAMING wins over PLAYING, and a
          // player that is neither playing nor paused leaves the status unchanged.
          if (playlistActive && candidate) {

            
            if (audio.mAudio.isPlaying()) {
              if (audio.mAudio.isStreaming()) {
                audio.mAudioCache.setStatus(url, CacheState.STREAMING);
                updated = true;
              } else {
                audio.mAudioCache.setStatus(url, CacheState.PLAYING);
                updated = true;
              } 
            } else if (audio.mAudio.isPaused()) {
              audio.mAudioCache.setStatus(url, CacheState.PAUSED);
              updated = true;
            } 
          }
        } 
      } else {
        // Same purge as above, with no status changes since there is no player to compare against.
        int count = audio.mPlaylist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = audio.mPlaylist.getItem(i);
          if (item == null)
            continue; 
          String url = item.getUri();
          if (audio.mAudioCache.hasItem(url)) {
            CacheItem cacheItem = audio.mAudioCache.getItem(url);
            if (cacheItem.isDownloaded()) {
              boolean shouldPurge = !(cachingEnabled && audio.isCachedFile(url));
              if (shouldPurge) {
                audio.mAudioCache.setDownloaded(url, false);
                updated = true;
              } 
            } 
          } 
        } 
      } 
    } else if (audio.mPlaylist != null) {
      AudioCacheService cacheService = audio.mAudioCache;
    } 
    return new Boolean(updated);
  }
  
  protected final void onPostExecute(Object result) {
    Boolean updated = (Boolean)result;
    // The adapter is notified only for an uncancelled run that changed something, so a pass with
    // no changes does not redraw the list.
    if (!isCancelled() && updated.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged(); 
    } 
  }
}

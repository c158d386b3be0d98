/*
 * Runs an AsyncTask that reconciles each playlist track's entry in audioCacheService with the
 * cache settings and the audio service's state. It works in the background over the activity's
 * playlist, audioCacheService and audioService fields and returns true once any entry changes.
 * onPostExecute then redraws the list adapter, but only if the task was not cancelled. A missing
 * audio service limits the work to clearing downloaded flags whose cached files are gone or whose
 * caching is off.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskCopy
extends AsyncTask {
   /**
    * Has to be assigned before execution, because doInBackground dereferences it immediately and
    * this class never sets it.
    */
   Audio85737 activity;

   // Brings the cached track states in line with the player; the result tells whether the list has to be redrawn.
   protected final Object doInBackground(Object ... params) {
      // Turns true on the first change and stays true, so a single changed entry triggers a
      // redraw.
      Boolean success = Boolean.valueOf(false);
      if(this.activity.playlist == null || this.activity.audioCacheService == null) {
         if (this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.audioCacheService;
         }
      } else {
         // Settings are sampled once per run; edits made during the loop take effect on the next
         // run.
         boolean autoDownload = CacheSettings.isCacheEnabled();
         boolean autoQueue = CacheSettings.isAutoDownload();
         if (this.activity.audioService != null) {
            Playlist currentPlaylist = this.activity.audioService.getPlaylist();
            boolean isCurrentLoaded = this.activity.playlist.isSamePlaylist(currentPlaylist);
            // isCurrentTrack matters only where isCurrentLoaded is also true, so its value against
            // AudioItem.empty() never decides a branch.
            AudioItem currentItem = isCurrentLoaded ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();

            // The loop tests isCancelled before every track and stops between tracks, keeping any
            // changes already made.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.activity.playlist.getItem(i);
               if(track != null) {
                  String key = track.getUri();
                  boolean isCurrentTrack = track.isSameAs(currentItem);
                  // Tracks with no cache entry skip this part, but the current track still gets
                  // its status written below.
                  if(this.activity.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                     if(cacheItem.isDownloaded()) {
                        // A downloaded track keeps its flag only when caching is on and its cached
                        // file exists; otherwise the flag is cleared.
                        boolean remove = !autoDownload || !this.activity.isTrackCached(key);
                        if(remove) {
                           this.activity.audioCacheService.setDownloaded(key, false);
                           success = Boolean.valueOf(true);
                        }
                     }

                     // The state comes from the entry as read at the top of this pass, so the
                     // downloaded flag cleared above does not change it.
                     CacheState state = cacheItem.getState();
                     // With auto-queue on, a queued track is fetched only if it is cacheable and
                     // no live stream; in that case success stays false.
                     if(autoQueue && state == CacheState.QUEUED) {
                        if(track.isCacheable() && !track.getType().isLiveStream()) {
                           this.activity.audioCacheService.download(track.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentLoaded || !isCurrentTrack)) {
                        this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                        success = Boolean.valueOf(true);
                     }
                  }

                  // The current track's status is rewritten from the live player and counted as a
                  // change even if unchanged, so each run during playback or pause redraws the
                  // list.
                  if(isCurrentLoaded && isCurrentTrack) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                           success = Boolean.valueOf(true);
                        } else {
                           this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                           success = Boolean.valueOf(true);
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        success = Boolean.valueOf(true);
                     }
                  }
               }
            }
         } else {
            // Without the audio service, track states are untouched and only the downloaded flags
            // are checked.
            int count = this.activity.playlist.size();

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.activity.playlist.getItem(i);
               if(track != null) {
                  String key = track.getUri();
                  if(this.activity.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                     if(cacheItem.isDownloaded()) {
                        boolean remove = !autoDownload || !this.activity.isTrackCached(key);
                        if(remove) {
                           this.activity.audioCacheService.setDownloaded(key, false);
                           success = Boolean.valueOf(true);
                        }
                     }
                  }
               }
            }
         }
      }

      return success;
   }

   /**
    * A cancel leaves written changes in place; only the redraw is skipped.
    */
   protected final void onCancelled() {}

   protected final void onPostExecute(Object result) {
      Boolean success = (Boolean) result;
      // No redraw once cancelled, even if entries were changed.
      if(!this.isCancelled() && success.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}

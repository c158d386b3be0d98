/*
 * Reconciles each playlist item's cache record in the background and asks the list adapter to
 * redraw when a record changed. Downloaded flags are cleared for files no longer held, queued
 * items start downloading when auto-download is on, and playing or streaming marks on items other
 * than the current one become stopped. The current item of the loaded playlist takes its status
 * from the service. With no audio service bound, only downloaded flags are checked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task to prepare cache state refresh in background.
 *
 */
final class CacheRefreshTask9 extends AsyncTask<Object, Integer, Object> {
  /**
   * No constructor sets this field, so it must be assigned before execute, because doInBackground
   * dereferences it immediately.
   */
  Audio85678 audio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // no point updating if playlist not loaded
    if (this.audio.playlist != null && this.audio.audioCacheService != null) {
      final boolean isAutoCacheDelete = CacheSettings.isCacheEnabled();
      final boolean isQueuedDownload = CacheSettings.isAutoDownload();
      if (this.audio.audioService != null) {
        // Loaded means the service holds this same playlist. isCurrentItem only matters in
        // combination with this flag, so when the flag is false no item can count as current.
        final boolean isPlaylistLoaded = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        final AudioItem currentItem;
          if (isPlaylistLoaded) {
          currentItem = this.audio.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        final int playlistSize = this.audio.playlist.size();
        // The loop tests isCancelled before each item, so cancelling stops it partway, with
        // earlier records already changed.
        for (int position = 0; position < playlistSize && !isCancelled(); ++position) {
          final AudioItem audioItem = this.audio.playlist.getItem(position);
          if (audioItem != null) {
            final String mediaId = audioItem.getUri();
            final boolean isCurrentItem = audioItem.isSameAs(currentItem);
            if (this.audio.audioCacheService.hasItem(mediaId)) {
              final CacheItem cacheItem = this.audio.audioCacheService.getItem(mediaId);
              // The flag is cleared when isCacheEnabled is false, or when it is true and isCached
              // finds no file. For example, caching enabled with the file still present leaves the
              // flag set.
              if (cacheItem.isDownloaded() && (!isAutoCacheDelete || !this.audio.isCached(mediaId))) {
                this.audio.audioCacheService.setDownloaded(mediaId, false);
                changed = true;
              }
              final CacheState cacheState = cacheItem.getState();
              // Queued downloads are started without setting changed, so starting one does not
              // cause a redraw on its own.
              if (isQueuedDownload && cacheState == CacheState.QUEUED) {
                if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                  this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                if (!isPlaylistLoaded || !isCurrentItem) {
                  this.audio.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                  changed = true;
                }
              }
            }

            if (isPlaylistLoaded && isCurrentItem) {
              // A playing or paused current item gets its status rewritten and changed set on
              // every run, so the list redraws after each such run.
              if (this.audio.audioService.isPlaying()) {
                if (this.audio.audioService.isStreaming()) {
                  this.audio.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
                  changed = true;
                } else {
                  this.audio.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
                  changed = true;
                }
              } else if (this.audio.audioService.isPaused()) {
                this.audio.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        final int playlistSize = this.audio.playlist.size();
        for (int position = 0; position < playlistSize && !isCancelled(); ++position) {
          final AudioItem audioItem = this.audio.playlist.getItem(position);
          if (audioItem != null) {
            final String mediaId = audioItem.getUri();
            if (this.audio.audioCacheService.hasItem(mediaId)) {
              final CacheItem cacheItem = this.audio.audioCacheService.getItem(mediaId);
              if (cacheItem.isDownloaded() && (!isAutoCacheDelete || !this.audio.isCached(mediaId))) {
                this.audio.audioCacheService.setDownloaded(mediaId, false);
                changed = true;
              }
            }
          }
        }
      }
    } else {
      if (this.audio.playlist != null) {
        final AudioCacheService audioCacheService =  this.audio.audioCacheService;
      }
      changed = false;
    }

    return new Boolean(changed);
  }

  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    // onPostExecute runs on the UI thread and notifies the adapter only when the task was not
    // cancelled and something changed.
    final Boolean changed = (Boolean)result;
    if (!isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}

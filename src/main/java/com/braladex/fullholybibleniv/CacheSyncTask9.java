/*
 * Reconciles the cache service's track records with the playlist off the UI thread and returns
 * whether any record changed, so onPostExecute refreshes the list only when needed. With a
 * playback service it also starts queued downloads, resets stale playing states and writes the
 * current track's live state. Without one, only the download marks are checked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio85715 audio;

	protected final Object doInBackground(Object[] params)
	{
		boolean res = false;
		if(audio.playlist == null || audio.audioCacheService == null)
		{
			return new Boolean(res);
		}
		boolean rmUnmarked = CacheSettings.isCacheEnabled();
		boolean detectedLocal = CacheSettings.isAutoDownload();
		if(audio.audioService != null)
		{
			// True only when the service holds a playlist matching this one; only then is the
			// service's current item used for comparison.
			boolean hasLock = audio.playlist.matches(audio.audioService.getPlaylist());
			AudioItem curTrack = hasLock ? audio.audioService.getCurrentItem() : AudioItem.empty();
			int cnt = audio.playlist.size();
			int i = 0;
			// Checked on every pass, so a cancel stops the scan between items and onPostExecute
			// then skips the refresh.
			while(i < cnt && !isCancelled())
			{
				AudioItem track = audio.playlist.getItem(i);
				if(track != null)
				{
					String url = track.getUri();
					boolean isCurTrack = track.isSameAs(curTrack);
					if(audio.audioCacheService.hasItem(url))
					{
						CacheItem cachedTrack = audio.audioCacheService.getItem(url);
						// Clears the mark unless the cache is enabled and the file is still
						// cached.
						if(cachedTrack.isDownloaded() && !(rmUnmarked && Audio85715.isCached(audio, url)))
						{
							audio.audioCacheService.setDownloaded(url, false);
							res = true;
						}
						CacheState state = cachedTrack.getState();
						// Queued tracks download only when they are cacheable and not live
						// streams; this branch leaves res untouched.
						if(detectedLocal && state == CacheState.QUEUED)
						{
							if(track.isCacheable() && !track.getType().isLiveStream())
								audio.audioCacheService.download(track.getUri(), false, false);
						} else
						if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasLock || !isCurTrack))
						{
							// A record showing PLAYING or STREAMING for anything other than the
							// service's current track of this playlist is reset.
							audio.audioCacheService.setStatus(url, CacheState.STOPPED);
							res = true;
						}
					}
					// Runs even when the cache service has no record for the track; a current
					// track that is neither playing nor paused keeps its status.
					if(hasLock && isCurTrack)
						if(audio.audioService.isPlaying())
						{
							if(audio.audioService.isStreaming())
							{
								audio.audioCacheService.setStatus(url, CacheState.STREAMING);
								res = true;
							} else
							{
								audio.audioCacheService.setStatus(url, CacheState.PLAYING);
								res = true;
							}
						} else
						if(audio.audioService.isPaused())
						{
							audio.audioCacheService.setStatus(url, CacheState.PAUSED);
							res = true;
						}
				}
				i++;
			}

		} else
		{
			int cnt = audio.playlist.size();
			for(int i = 0; i < cnt && !isCancelled(); i++)
			{
				AudioItem track = audio.playlist.getItem(i);
				if(track != null)
				{
					String url = track.getUri();
					if(audio.audioCacheService.hasItem(url))
					{
						CacheItem cacheItem = audio.audioCacheService.getItem(url);
						if(cacheItem.isDownloaded() && !(rmUnmarked && Audio85715.isCached(audio, url)))
						{
							audio.audioCacheService.setDownloaded(url, false);
							res = true;
						}
					}
				}
			}

		}
		return new Boolean(res);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean res = (Boolean)result;
		if(isCancelled() || !res.booleanValue())
			return;
		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}

/*
 * Reconciles the cache service's track records with the playlist off the UI thread and returns
 * whether any record changed, so onPostExecute refreshes the list only when needed. With a
 * playback service it also starts queued downloads, resets stale playing states and writes the
 * current track's live state. Without one, only the download marks are checked.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheSyncTask extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio85716 audio;

	protected final Object doInBackground(Object[] params)
	{
		boolean changed = false;
		if(audio.playlist == null || audio.cacheService == null)
		{
			return new Boolean(changed);
		}
		boolean removeExtras = CacheSettings.isCacheEnabled();
		boolean autoDetectLocal = CacheSettings.isAutoDownload();
		if(audio.audioService != null)
		{
			// True only when the service holds a playlist matching this one; only then is the
			// service's current item used for comparison.
			boolean playlistHasLock = audio.playlist.matches(audio.audioService.getPlaylist());
			AudioItem currentTrack = playlistHasLock ? audio.audioService.getCurrentItem() : AudioItem.empty();
			int maxCount = audio.playlist.size();
			int i = 0;
			// Checked on every pass, so a cancel stops the scan between items and onPostExecute
			// then skips the refresh.
			while(i < maxCount && !isCancelled())
			{
				AudioItem item = audio.playlist.getItem(i);
				if(item != null)
				{
					String itemPath = item.getUri();
					boolean applyCode = item.isSameAs(currentTrack);
					if(audio.cacheService.hasItem(itemPath))
					{
						CacheItem c = audio.cacheService.getItem(itemPath);
						// Clears the mark unless the cache is enabled and the file is still
						// cached.
						if(c.isDownloaded() && !(removeExtras && Audio85716.isCached(audio, itemPath)))
						{
							audio.cacheService.setDownloaded(itemPath, false);
							changed = true;
						}
						CacheState s = c.getState();
						// Queued items download only when they are cacheable and not live streams;
						// this branch leaves changed untouched.
						if(autoDetectLocal && s == CacheState.QUEUED)
						{
							if(item.isCacheable() && !item.getType().isLiveStream())
								audio.cacheService.download(item.getUri(), false, false);
						} else
						if((s == CacheState.PLAYING || s == CacheState.STREAMING) && (!playlistHasLock || !applyCode))
						{
							// A record showing PLAYING or STREAMING for anything other than the
							// service's current track of this playlist is reset.
							audio.cacheService.setStatus(itemPath, CacheState.STOPPED);
							changed = true;
						}
					}
					// Runs even when the cache service has no record for the item; a current track
					// that is neither playing nor paused keeps its status.
					if(playlistHasLock && applyCode)
						if(audio.audioService.isPlaying())
						{
							if(audio.audioService.isStreaming())
							{
								audio.cacheService.setStatus(itemPath, CacheState.STREAMING);
								changed = true;
							} else
							{
								audio.cacheService.setStatus(itemPath, CacheState.PLAYING);
								changed = true;
							}
						} else
						if(audio.audioService.isPaused())
						{
							audio.cacheService.setStatus(itemPath, CacheState.PAUSED);
							changed = true;
						}
				}
				i++;
			}

		} else
		{
			int maxCount = audio.playlist.size();
			for(int i = 0; i < maxCount && !isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				if(item != null)
				{
					String itemPath = item.getUri();
					if(audio.cacheService.hasItem(itemPath))
					{
						CacheItem c = audio.cacheService.getItem(itemPath);
						if(c.isDownloaded() && !(removeExtras && Audio85716.isCached(audio, itemPath)))
						{
							audio.cacheService.setDownloaded(itemPath, false);
							changed = true;
						}
					}
				}
			}

		}
		return new Boolean(changed);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		if(isCancelled() || !changed.booleanValue())
			return;
		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}

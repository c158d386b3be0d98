/*
 * Runs in the background over Audio85711's playlist and brings each track's cache entry in line
 * with the cache settings and the playback service. It returns whether any entry changed. When the
 * playback service is bound, it also queues downloads for queued tracks, resets stale playing or
 * streaming marks, and sets the current track's state from the service. Without the service, it
 * only clears downloaded marks. Back on the UI thread, a true result redraws the list adapter
 * unless the task was cancelled.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground reads it without a null check.
	 */
	Audio85711 audio;
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		if ((audio.playlist != null) && (audio.audioCacheService != null))
		{
			final boolean autoRemove = CacheSettings.isCacheEnabled();
			final boolean autoDownload = CacheSettings.isAutoDownload();
			boolean changes = false;
			
			if (audio.audioService != null)
			{
				// isPlaying means the service holds this same playlist, not that audio is running.
				// When it is false, currentTrack is an empty item, so no track matches it.
				final boolean isPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				
				final AudioItem currentTrack = isPlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();
				
				final int tCount = audio.playlist.size();
				for (int i = 0; i < tCount; i++)
				{
					// Cancellation is checked once per track, so a cancelled pass stops early and
					// keeps any changes already made.
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem t = audio.playlist.getItem(i);
					if (t != null)
					{
						final String trackKey = t.getUri();
						final boolean isCurrent = t.isSameAs(currentTrack);
						
						if (audio.audioCacheService.hasItem(trackKey))
						{
							final CacheItem cc = audio.audioCacheService.getItem(trackKey);
							if (cc.isDownloaded())
							{
								// A mark is cleared unless auto-remove is on and the track's file
								// is in the cache; with auto-remove off, every mark is cleared.
								if (!autoRemove || !audio.isCached(trackKey))
								{
									audio.audioCacheService.setDownloaded(trackKey, false);
									changes = true;
								}
							}
							final CacheState status = cc.getState();
							if (autoDownload && (status == CacheState.QUEUED))
							{
								// A queued entry is downloaded only when the track is cacheable
								// and is not a live stream.
								if (t.isCacheable())
								{
									if (!t.getType().isLiveStream())
									{
										audio.audioCacheService.download(t.getUri(), false, false);
									}
								}
							}
							else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
							{
								// A PLAYING or STREAMING mark left on a track that is no longer
								// the service's current one is reset to STOPPED.
								if (!isPlaying || !isCurrent)
								{
									audio.audioCacheService.setStatus(trackKey, CacheState.STOPPED);
									changes = true;
								}
							}
						}
						// Runs even when the track has no cache entry. A stopped service leaves
						// the current track's state as it is.
						if (isPlaying && isCurrent)
						{
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setStatus(trackKey, CacheState.STREAMING);
									changes = true;
								}
								else
								{
									audio.audioCacheService.setStatus(trackKey, CacheState.PLAYING);
									changes = true;
								}
							}
							else if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setStatus(trackKey, CacheState.PAUSED);
								changes = true;
							}
						}
					}
				}
			}
			else
			{
				final int tc = audio.playlist.size();
				for (int i = 0; i < tc; i++)
				{
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem t = audio.playlist.getItem(i);
					if (t != null)
					{
						final String trackKey = t.getUri();
						
						if (audio.audioCacheService.hasItem(trackKey))
						{
							final CacheItem cc = audio.audioCacheService.getItem(trackKey);
							if (cc.isDownloaded())
							{
								if (!autoRemove || !audio.isCached(trackKey))
								{
									audio.audioCacheService.setDownloaded(trackKey, false);
									changes = true;
								}
							}
						}
					}
				}
			}
			
			// The flag tells onPostExecute whether the list must be redrawn.
			return new Boolean(changes);
		}
		// With no playlist or no cache service, nothing is checked and false is returned.
		return new Boolean(false);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean b = (Boolean)result;
		// A cancelled task never touches the adapter, even if changes were made.
		if (!isCancelled())
		{
			if (b)
			{
				final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}

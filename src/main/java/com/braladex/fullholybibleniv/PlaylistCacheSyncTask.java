/*
 * An AsyncTask that reconciles each playlist item's cache entry with the cache settings and with
 * the audio player. The walk over the playlist runs in the background; the adapter refresh runs
 * afterwards on the UI thread, and only when something changed. With the audio service bound, it
 * also starts prefetching queued items and updates playback states. Otherwise it only clears stale
 * downloaded flags. The activity field must be set before execute, since it is dereferenced at
 * once.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask
{
	Audio85710 activity;

	// Brings the cache and playback states of the playlist items in line with the cache and the player.
	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean anyChanged = false;

		if (activity.playlist != null && activity.audioCacheService != null)
		{
			boolean cacheEnabled = CacheSettings.isCacheEnabled();
			boolean prefetchEnabled = CacheSettings.isAutoDownload();

			boolean servicePlaying = false;
			AudioItem serviceTrack = null;

			if (activity.audioService != null)
			{
				// If the service holds a different playlist, serviceTrack is AudioItem.empty(), so
				// isSameAs is never called with null.
				servicePlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				if (servicePlaying)
				{
					serviceTrack = activity.audioService.getCurrentItem();
				}
				else
				{
					serviceTrack = AudioItem.empty();
				}

				int count = activity.playlist.size();

				for (int i = 0; i < count; i ++)
				{
					// Checked per item, so a cancel stops before the next item while changes
					// already made remain.
					if (isCancelled())
					{
						break;
					}

					AudioItem audio = activity.playlist.getItem(i);
					if (audio != null)
					{
						String key = audio.getUri();

						boolean isCurrentTrack = audio.isSameAs(serviceTrack);

						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(key);

							// The downloaded flag is cleared when caching is turned off or
							// isTrackCached reports the key as missing.
							if (cacheItem.isDownloaded() && (! cacheEnabled || ! activity.isTrackCached(key)))
							{
								activity.audioCacheService.setDownloaded(key, false);
								anyChanged = true;
							}

							CacheState state = cacheItem.getState();

							// Prefetch needs auto-download on, a QUEUED state, a cacheable item
							// and a type that is not a live stream.
							if (prefetchEnabled && state == CacheState.QUEUED)
							{
								if (audio.isCacheable())
								{
									if (! audio.getType().isLiveStream())
									{
										activity.audioCacheService.download(audio.getUri(), false, false);
									}
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A stale PLAYING or STREAMING entry is reset to STOPPED, for
								// example the previous track once the service moved to the next
								// one.
								if (! servicePlaying || ! isCurrentTrack)
								{
									activity.audioCacheService.setStatus(key, CacheState.STOPPED);
									anyChanged = true;
								}
							}
						}

						// This applies whether or not the key had a cache entry, and it overrides
						// the reset above for the live track. anyChanged is set even if the status
						// is unchanged.
						if (servicePlaying && isCurrentTrack)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									anyChanged = true;
								}
								else
								{
									activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									anyChanged = true;
								}
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								anyChanged = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service, only downloaded flags are corrected; playback states
				// stay as they are.
				for (int i = 0, count = activity.playlist.size(); i < count; i ++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem audio = activity.playlist.getItem(i);
					if (audio != null)
					{
						String key = audio.getUri();

						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(key);

							if (cacheItem.isDownloaded())
							{
								if (! cacheEnabled || ! activity.isTrackCached(key))
								{
									activity.audioCacheService.setDownloaded(key, false);
									anyChanged = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(anyChanged);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;

		// Unboxing requires a non-null result. Cancelled tasks never notify the adapter.
		if (! isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}

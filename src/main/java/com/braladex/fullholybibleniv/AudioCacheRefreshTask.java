/*
 * Runs as an AsyncTask that walks the activity's playlist in the background and corrects each
 * track's entry in the cache service. On the UI thread it then refreshes the list adapter, but
 * only if an entry changed. With the audio service bound, it also starts prefetch downloads, stops
 * stale playing or streaming states, and sets the service's current track to streaming, playing or
 * paused. Without the service, only the downloaded flags are checked. The activity field has no
 * constructor and must be assigned before execute.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheRefreshTask extends AsyncTask
{
	Audio85709 activity;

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
				// servicePlaying is true only when the service holds the same playlist as the
				// activity. In that case serviceTrack is the service's current item; otherwise it
				// is AudioItem.empty(), so isSameAs always gets a non-null argument.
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
					// Cancellation is checked once per item, so a cancel ends the walk before the
					// next item, and anyChanged keeps whatever was already set.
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

							// A cached flag is dropped when caching is off or the key fails the
							// isTrackCached check.
							if (cacheItem.isDownloaded() && (! cacheEnabled || ! activity.isTrackCached(key)))
							{
								activity.audioCacheService.setDownloaded(key, false);
								anyChanged = true;
							}

							CacheState state = cacheItem.getState();

							// A prefetch starts only for a QUEUED entry whose item is cacheable
							// and not a live stream; download is called with both flags false.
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
								// For example, if the service moved from track 2 to track 3, track
								// 2's PLAYING entry is not the current track, so it is set to
								// STOPPED.
								if (! servicePlaying || ! isCurrentTrack)
								{
									activity.audioCacheService.setStatus(key, CacheState.STOPPED);
									anyChanged = true;
								}
							}
						}

						// This runs after the reset above and whether or not the cache has an
						// entry for the key. The current track's status is taken from the live
						// player, and anyChanged is set even if the status was already the same.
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
				// Without the audio service, playback states are left alone and only stale
				// downloaded flags are cleared.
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

		// The result is boxed because the task uses raw AsyncTask types; onPostExecute casts it
		// back.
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

		// A cancelled task skips the refresh. The Boolean is unboxed here, so doInBackground must
		// never return null.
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

/*
 * On a background thread, checks each item of Audio85707's playlist against its cache-service
 * entry, the cache settings and the player's state, and returns whether any entry changed.
 * onPostExecute then refreshes the list adapter on the UI thread, but only if something changed
 * and the task was not cancelled. The activity field is read in both methods, so it must be set
 * before the task runs; a null playlist or cacheService makes the pass do nothing.
 */
package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheRefreshTask extends AsyncTask
{
	Audio85707 activity;
	
	@Override
	protected Object doInBackground( Object[] params )
	{
		boolean updateNeeded = false;
		if( activity.playlist != null && activity.cacheService != null )
		{
			boolean removeLocal = CacheSettings.isCacheEnabled();
			boolean autoDownload = CacheSettings.isAutoDownload();
			
			// logic for playlists where we are outputting audio
			if( activity.audioService != null )
			{
				// When the service is playing a different playlist, AudioItem.empty() is used
				// here, and because the later checks also need playingCurrentPlaylist, every
				// PLAYING or STREAMING entry is then set to STOPPED.
				boolean playingCurrentPlaylist = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
				AudioItem currentItem = playingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = activity.playlist.size();
				// isCancelled is checked before each item, so cancelling ends the loop early.
				for( int i = 0; i < count && !isCancelled(); ++i )
				{
					AudioItem item = activity.playlist.getItem( i );
					if( item != null )
					{
						String cacheTitle = item.getUri();
						boolean isCurrent = item.isSameAs( currentItem );
						
						if( activity.cacheService.hasItem( cacheTitle ) )
						{
							CacheItem cacheItem = activity.cacheService.getItem( cacheTitle );
							
							// if not using local cached data, remove it
							if( cacheItem.isDownloaded() && ( !removeLocal || !activity.isCached( cacheTitle ) ) )
							{
								// A downloaded entry is marked not downloaded when caching is off
								// or the activity reports no local copy.
								activity.cacheService.setDownloaded( cacheTitle, false );
								updateNeeded = true;
							}
							CacheState status = cacheItem.getState();
							
							// A queued download starts only when auto-download is on and the item
							// is cacheable and not a live stream; starting it does not set
							// updateNeeded.
							if( autoDownload && status == CacheState.QUEUED )
							{
								// if autodownloading, download
								if( item.isCacheable() && !item.getType().isLiveStream() )
								{
									activity.cacheService.download( item.getUri(), false, false );
								}
							}
							else if( status == CacheState.PLAYING || status == CacheState.STREAMING )
							{
								// if we're playing something, set as stopped
								if( !playingCurrentPlaylist || !isCurrent )
								{
									activity.cacheService.setStatus( cacheTitle, CacheState.STOPPED );
									updateNeeded = true;
								}
							}
						}
						
						// Runs even if the cache has no entry for the item. While the current item
						// plays or is paused, every pass sets its status and reports a change; for
						// example, a playing stream gives STREAMING and true.
						if( playingCurrentPlaylist && isCurrent )
						{
							if( activity.audioService.isPlaying() )
							{
								if( activity.audioService.isStreaming() )
								{
									activity.cacheService.setStatus( cacheTitle, CacheState.STREAMING );
									updateNeeded = true;
								}
								else
								{
									activity.cacheService.setStatus( cacheTitle, CacheState.PLAYING );
									updateNeeded = true;
								}
							}
							else if( activity.audioService.isPaused() )
							{
								activity.cacheService.setStatus( cacheTitle, CacheState.PAUSED );
								updateNeeded = true;
							}
						}
					}
				}
			}
			else
			{
				// logic for playlists where we are just fixing cache display status
				int count = activity.playlist.size();
				for( int i = 0; i < count && !isCancelled(); ++i )
				{
					AudioItem item = activity.playlist.getItem( i );
					if( item != null )
					{
						String cacheTitle = item.getUri();
						if( activity.cacheService.hasItem( cacheTitle ) )
						{
							CacheItem cacheItem = activity.cacheService.getItem( cacheTitle );
							
							// if not using local cached data, remove it
							if( cacheItem.isDownloaded() && ( !removeLocal || !activity.isCached( cacheTitle ) ) )
							{
								activity.cacheService.setDownloaded( cacheTitle, false );
								updateNeeded = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean( updateNeeded );
	}
		
	@Override
	protected void onCancelled()
	{
	}
		
	@Override
	protected void onPostExecute( Object result )
	{
		Boolean updateNeeded = (Boolean)result;
		// A cancelled task never notifies the adapter.
		if( !isCancelled() && updateNeeded )
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}

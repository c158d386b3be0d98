package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, resumes a paused one, then reconciles playlists between activity
 * and service.
 */
final class PlaybackServiceConnection7 implements ServiceConnection
{
	final Audio85707 activity;
	PlaybackServiceConnection7( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		ServiceBinder binder = (ServiceBinder)service;
		activity.audioService = (AudioService)binder.getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();

		// if the service is paused, take care of that
		if( activity.audioService.getState() == PlaybackState.Paused )
		{
			activity.progressIndicator.start();
		}
		
		// figure out how to get the playlist info
		if( activity.playlist != null &&
			activity.audioService != null )
		{
			Playlist updateList = activity.audioService.getPlaylist();
			// A non-empty service playlist wins over the activity's copy; an empty or absent one
			// is replaced by the activity's.
			if( updateList != null && updateList.size() != 0 )
			{
				// Only a matching list is swapped in, so the adapter is not reset needlessly.
				if( activity.playlist.matches( updateList ) )
				{
					activity.playlist = updateList;
					activity.audioService.updatePlaylist();
					activity.audioService.setAutoResume( false );
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if( adapter != null )
					{
						adapter.setPlaylist( updateList );
					}
				}
			}
			else
			{
				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.updatePlaylist();
				activity.audioService.setAutoResume( false );
			}
			// The list view is refreshed only when a refresh was flagged earlier.
			if( activity.needsListRefresh )
			{
				activity.playTrack( 0 );
				activity.needsListRefresh = false;
			}
		}
		
		// update the shuffle and repeat indicators
		activity.updateShuffleIndicator( activity.getPlaylistMode() );
		activity.updateRepeatIndicator( activity.getRepeatMode() );
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		// Only the bound flag changes; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}

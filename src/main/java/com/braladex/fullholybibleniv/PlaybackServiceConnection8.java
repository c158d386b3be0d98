package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When bound, adopts or pushes the playlist so the activity and the service share one list.
 */
final class PlaybackServiceConnection8 implements ServiceConnection
{
	final Audio85712 audio;
	
	PlaybackServiceConnection8(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.updateControls();
		// A paused service starts the time blinking before the playlist comparison.
		if (audio.audioService.getState() == PlaybackState.Paused)
		{
			audio.startProgressBlinking();
		}
		if ((audio.playlist != null) && (audio.audioService != null))
		{
			final Playlist plist = audio.audioService.getPlaylist();
			// A non-empty service playlist takes priority when it matches; an empty or null one is
			// replaced by the activity's list.
			if ((plist != null) && (plist.size() != 0))
			{
				// compare lists
				final boolean differs = audio.playlist.matches(plist);
				if (differs)
				{
					audio.playlist = plist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(plist);
					}
				}
			}
			else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(false);
			}
			// Track 0 starts only after the playlist has been synced, and only once.
			if (audio.playlistPending)
			{
				audio.playTrack(0);
				audio.playlistPending = false;
			}
		}
		audio.updateModeIcons();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// Only the bound flag is cleared; audioService still holds the old reference.
		audio.serviceBound = false;
	}
}

/*
 * Hooks the screen held in audio to the playback service: it stores the service, marks it bound,
 * refreshes the seek bar and mode icons, starts blinking when playback is paused, and reconciles
 * playlists. A non-empty service playlist is adopted only if it matches the local one. An empty or
 * absent one is replaced by the local playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection19 implements ServiceConnection
{
	final Audio85716 audio;

	AudioServiceConnection19(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio85716.positionLoggingEnabled();
		if(audio.audioService.getState() == PlaybackState.Paused)
			Audio85716.startBlinking(audio);
		if(audio.playlist != null && audio.audioService != null)
		{
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if(servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// A service playlist that does not match is left in place, and the local one is
				// not pushed to the service.
				if(audio.playlist.matches(servicePlaylist))
				{
					audio.playlist = servicePlaylist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(Audio85716.cacheLoggingEnabled());
					Audio85716.cacheLoggingEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if(adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(Audio85716.cacheLoggingEnabled());
			}
			Audio85716.cacheLoggingEnabled();
			if(audio.playlistNeedsBind)
			{
				Audio85716.playFirstTrack(audio);
				Audio85716.clearNeedsBind(audio);
			}
		}
		Audio85716.updateModeIcons(audio);
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag is reset; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}

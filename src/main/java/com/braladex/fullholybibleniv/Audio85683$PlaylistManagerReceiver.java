/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, gets the user's saved repeat and play-order
 * modes, is pushed to the audio service, and is bound to the list view. A failed load falls back
 * to expanding from resources, and an expansion error only hides the refresh spinner. The order
 * matters: whether the service must be reinitialized is decided before the activity's playlist
 * field is replaced.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85683$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio85683 activity;


	public Audio85683$PlaylistManagerReceiver(Audio85683 activity)
	{
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean reinitializeService = false;

		String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed against the activity's old playlist. It is true when the service
			// has no playlist or is already on the same one, and it decides whether the new list
			// is pushed to the service again below.
			reinitializeService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			// A null result leaves the activity's playlist, list and service untouched.
			Playlist returned = Audio85683_PlaylistManager.getCurrentPlaylist();
			if (returned != null)
			{
				activity.playlist = returned;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// syncServicePlaylist carries the service's current track index and playback state
				// over into the newly loaded list before the list view is rebuilt.
				activity.syncServicePlaylist(activity.playlist);

				activity.setupList(activity.getListView());
				activity.updateModeIndicators();

				// Only the loaded case saves right away. The expand request asks the manager to
				// save after expanding.
				activity.savePlaylist();

				if (reinitializeService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				// Once the service holds the new list, the seek bar is refreshed. If that track is
				// paused, the blinking progress indicator is restarted.
				activity.updateSeekBar();

				if (activity.audioService != null)
				{
					if (activity.isPlayingThisPlaylist())
					{
						if (activity.audioService.getState() == PlaybackState.Paused)
						{
							activity.startProgressIndicator();
						}
					}
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no saved playlist, one is rebuilt from the resource arrays, which also shows
			// the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			reinitializeService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist returned = Audio85683_PlaylistManager.getCurrentPlaylist();
			if (returned != null)
			{
				activity.playlist = returned;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.setupList(activity.getListView());
				activity.updateModeIndicators();

				if (reinitializeService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back, so a failed expansion does
			// not leave it spinning.
			activity.hideRefreshProgress();
		}
		else if ("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String response = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (response != null)
			{
				// valueOf throws IllegalArgumentException for an unknown status name. Only
				// ERROR_EXPANDING gets a response here.
				PlaylistStatus status = PlaylistStatus.valueOf(response);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}

/*
 * Handles the playlist manager's broadcasts for the Audio85681 screen. LOADED and EXPANDED both
 * replace the screen's list with the manager's current one, carry over the repeat and order modes
 * read before the swap, refresh the list and indicators, and hand the list to the audio service if
 * it held none or the same one. LOADED also saves the list; NOT_LOADED starts an expansion, SAVED
 * is ignored, and an ERROR with ERROR_EXPANDING status hides the progress action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85681$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio85681 activity;

	public Audio85681$PlaylistManagerReceiver(Audio85681 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String status;
		PlaylistStatus playlistStatus;
		// sync is decided against the old list before the swap, so the service follows only when
		// it held this screen's list or none.
		boolean sync = false;

		if ("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			Playlist newPlaylist;
			RepeatMode repeatMode;
			PlayOrder playOrder;

			if (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
			{
				sync = true;
			}

			// Save our current playlist mode so it may be restored to
			// newly load playlist.
			repeatMode = activity.getRepeatMode();
			playOrder = activity.getPlaylistMode();
			// A null result keeps the old list and skips every update below.
			newPlaylist = Audio85681_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch saves; the expanded branch leaves that out.
				activity.savePlaylist();
				// The service gets the new list object itself and is told to update.
				if (sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused)
				{
					// Make sure blinker is running in case user
					// resumes playback from notification.
					if (activity.progressTimer != null)
						activity.progressTimer.start();
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No list could be loaded, so an expansion is started in its place.
			activity.expandPlaylist();
		}
		else if ("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			Playlist newPlaylist;
			RepeatMode repeatMode;
			PlayOrder playOrder;

			if (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
			{
				sync = true;
			}

			// Save our current playlist mode so it may be restored to
			// newly expanded playlist.
			repeatMode = activity.getRepeatMode();
			playOrder = activity.getPlaylistMode();
			newPlaylist = Audio85681_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The progress action is hidden after an expansion whether or not a playlist came
			// back.
			activity.hideProgressAction();
		}
		else if ("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// A saved playlist needs no further handling.
		}
		else if ("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.ERROR".equals(action))
		{
			status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws IllegalArgumentException for an unknown status name; only
				// ERROR_EXPANDING has an effect.
				playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}

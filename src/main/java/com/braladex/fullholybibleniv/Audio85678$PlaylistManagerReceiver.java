/*
 * Reacts to the playlist manager's broadcasts for the Audio85678 screen. A loaded or expanded
 * playlist replaces the activity's list, keeps the repeat and order modes read before the swap,
 * refreshes the list and mode indicators, and is handed to the audio service when the service had
 * no list or the same one. A list that wasn't loaded is expanded instead, and an expansion error
 * hides the refresh progress.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85678$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio85678 activity;

	public Audio85678$PlaylistManagerReceiver(Audio85678 audio)
	{
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context unused, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service is using this activity's list (or none yet)
			boolean serviceUsesPlaylist = (activity.audioService != null) &&
					(activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes are read before activity.playlist is replaced, so the new list takes on
			// the ones the screen showed.
			final RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist playlist = Audio85678_PlaylistManager.getLoadedPlaylist();
			// A null loaded playlist leaves the old list, the service and the screen as they were.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				activity.savePlaylist();

				// serviceUsesPlaylist was computed against the old list before the swap; if it
				// were checked afterwards, it would compare the service with the new list.
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				activity.updateSeekBar();
				// A paused service that plays this list gets the time display blinking again.
				if (activity.audioService != null && activity.isActivePlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceUsesPlaylist = (activity.audioService != null) &&
					(activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			final RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist playlist = Audio85678_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The refresh progress is hidden even when no expanded playlist came back.
			activity.hideRefreshProgress();
		}
		else if (!"com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Reached only for ERROR; a SAVED broadcast, like any unknown action, does nothing.
			final String status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that PlaylistStatus
				// lacks.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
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

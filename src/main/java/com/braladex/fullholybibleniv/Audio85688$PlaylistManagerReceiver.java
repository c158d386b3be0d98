/*
 * Applies Audio85688_PlaylistManager results to the activity. A loaded or expanded playlist is
 * taken from the manager's static slot and given the saved repeat and play order. It is then
 * handed to the service and shown in the list and the mode indicators. A load miss starts an
 * expansion, and both a finished expansion and an expansion error hide the refresh progress.
 * PLAYLIST_SAVED is registered, but no branch handles it.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles Playlist Manager messages telling us when playlists have been
 * loaded, expanded, or saved.
 *
 */
public class Audio85688$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85688 audio;
	public Audio85688$PlaylistManagerReceiver(Audio85688 audio) {
		super();
		this.audio=audio;
	}
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		RepeatMode repeatMode;
		PlayOrder playOrder;
		Playlist expandedPlaylist;
		boolean playlistIsPlaying;
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85688.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is worked out before audio.playlist is replaced, so it compares the service's
			// playlist with the previously shown one. It is true when the service has no playlist
			// or holds the same playlist.
			playlistIsPlaying = (audio.audioService != null &&
					(
					audio.audioService.getPlaylist() == null ||
					audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)));
			repeatMode = audio.getRepeatMode();
			playOrder = audio.getPlaylistMode();
			expandedPlaylist = Audio85688_PlaylistManager.getPlaylist();
			if (expandedPlaylist != null) {
				// Set repeat and play order mode before updating list
				// adapter, since those values are updated in the list's
				// header.
				audio.playlist = expandedPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				
				// syncServicePlaylist carries the service's current track and playback state into
				// the new playlist before the service receives it.
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateModeIndicators();

				// A loaded playlist is written back to the cache file. The expanded branch below
				// saves nothing here, because expansion is requested with SAVE_AFTER_EXPANDING.
				audio.savePlaylist();
				if (playlistIsPlaying) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.updatePlaylist();
				}
				audio.updateSeekBar();
				if (audio.audioService != null && audio.isPlayingCurrentPlaylist()
						&& audio.audioService.getState() == PlaybackState.Paused) {
					audio.startTimeBlink();
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no usable cached copy, the playlist is rebuilt from resources, and the result
			// comes back here as PLAYLIST_EXPANDED.
			audio.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85688.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			playlistIsPlaying = (audio.audioService != null &&
					(
					audio.audioService.getPlaylist() == null ||
					audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)));
			repeatMode = audio.getRepeatMode();
			playOrder = audio.getPlaylistMode();
			// The progress indicator at the end of this branch is hidden even when the manager
			// returns no playlist.
			expandedPlaylist = Audio85688_PlaylistManager.getPlaylist();
			if (expandedPlaylist != null) {
				// Set repeat and play order mode before updating list
				// adapter, since those values are updated in the list's
				// header.
				audio.playlist = expandedPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateModeIndicators();

				if (playlistIsPlaying) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.updatePlaylist();
				}
			}
			// Expansion finished: remove progress indicator
			audio.hideRefreshProgress();
		} else if (!"com.braladex.fullholybibleniv.Audio85688.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.braladex.fullholybibleniv.Audio85688.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Error loading/expanding/saving playlist
			String playlistStatusName = intent.getStringExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (playlistStatusName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus playlistStatus =
						PlaylistStatus.valueOf(playlistStatusName);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					// Expanding failed: stop the progress indicator
					audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

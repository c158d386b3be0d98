/*
 * Applies the results of the playlist manager service to the activity. On a loaded or expanded
 * playlist it takes the manager's current playlist, gives it the user's saved repeat and shuffle
 * modes, syncs it with the audio service, refreshes the list and indicators, and hands it to the
 * service when the service held no playlist or the same one. A "not loaded" result starts an
 * expansion instead, and an expansion error hides the refresh progress. Saved broadcasts lead to
 * no action.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85736$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85736 activity;
		
	public Audio85736$PlaylistManagerReceiver(Audio85736 activity) {
		super();
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the list the activity had until now.
			boolean startPlaying = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// The manager's static current playlist is the hand-off point; when it is null the
			// broadcast changes nothing but the expand path's progress.
			Playlist playlist = Audio85736_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				Audio85736.syncWithService(activity, activity.playlist);
				Audio85736.refreshList(activity, activity.getListView());
				Audio85736.updateIndicators(activity);
				// Only the load path saves here; the expand request in expandPlaylist already sets
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				// Also run after the hand-off above, so the seek bar is enabled only if the
				// service now holds this playlist.
				activity.updateSeekBar();
				// show the paused state of the running track
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
						activity.audioService.getState() == PlaybackState.Paused) {
					Audio85736.startProgressBlink(activity);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean startPlaying = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio85736_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				Audio85736.syncWithService(activity, activity.playlist);
				Audio85736.refreshList(activity, activity.getListView());
				Audio85736.updateIndicators(activity);
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			} 
			// Hidden even when no playlist came back, so the progress never stays on after an
			// expansion ends.
			activity.hideExpandingProgress();
		} else if (!"com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be the exact name of a PlaylistStatus constant; valueOf
				// throws for any other string. Only ERROR_EXPANDING leads to any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING: 
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

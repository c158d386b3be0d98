/*
 * Reacts to playlist-manager broadcasts for the owning activity. A loaded or expanded playlist is
 * taken from the manager's shared current playlist and given the stored repeat and shuffle
 * settings. It is then synced with the playback service and rebound to the list. A missing saved
 * copy triggers an expansion, and an expansion error clears the refresh spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85739$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85739 activity;
	
	public Audio85739$PlaylistManagerReceiver(Audio85739 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Captured before the activity's playlist is replaced. It is false with no service,
			// true when the service holds no playlist, and otherwise true only if the service's
			// list is the same playlist as the activity's.
			boolean audioIsPlaying = (activity.audioService == null) ? false : 
				(activity.audioService.getPlaylist() == null) ? true
					: activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// The manager hands its result over through a static slot. A null result leaves the
			// current list untouched.
			Playlist savedPlaylist = Audio85739_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// Syncing first aligns the new list's current index with the service's track.
				// Rebinding then gives the adapter the new list object.
				Audio85739.syncServicePlaylist(activity, activity.playlist);
				Audio85739.rebindList(activity, activity.getListView());
				Audio85739.refreshModeIndicators(activity);
				// Only the loaded branch writes the list back here. expandPlaylist asks the
				// manager to save after expanding through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (audioIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						// A paused service gets the progress indicator restarted, matching what a
						// Paused state broadcast does.
						if (activity.audioService.getState() == PlaybackState.Paused) {
							ProgressIndicator indicator = activity.indeterminateProgress;
							if (indicator != null) {
								indicator.start();
				
							}
						}
					}
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean audioIsPlaying = (activity.audioService == null) ? 
				false : (activity.audioService.getPlaylist() == null) ? 
				true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio85739_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio85739.syncServicePlaylist(activity, activity.playlist);
				Audio85739.rebindList(activity, activity.getListView());
				Audio85739.refreshModeIndicators(activity);
				if (audioIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// This runs even when no playlist came back, so the refresh spinner is cleared after
			// every expansion broadcast.
			activity.hideProgressIndicator();
		} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// STATUS holds an enum constant name. Only ERROR_EXPANDING needs a response.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}

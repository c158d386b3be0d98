/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * read from the manager's static current-playlist slot. It takes the repeat and play order stored
 * in preferences, is shown in the list, and goes to the audio service when that service has no
 * playlist or the same one. A failed load starts an expansion, and an expansion result or
 * expansion error clears the refresh progress indicator.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85738$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85738 activity;

	public Audio85738$PlaylistManagerReceiver(Audio85738 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced: false with no service, true when the
			// service has no playlist, otherwise whether the service's playlist is the one
			// currently shown.
			boolean matchesService = false;
			if (activity.audioService != null) {
				matchesService = true;
				Playlist aPlaylist = activity.audioService.getPlaylist();
				if (aPlaylist != null) {
					matchesService = 
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
			}
			// Modes come from preferences, so the user's shuffle and repeat choices override
			// whatever the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio85738_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updatePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only this load path saves the playlist back; expansion asks the manager to save
				// through the SAVE_AFTER_EXPANDING extra.
				activity.savePlaylist();
				if (matchesService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				// The list was just rebuilt, so the pause blink is restarted when the service is
				// paused on this playlist.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused
) {
					activity.startProgressBlink();
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was usable, so a full expansion is requested; its result comes
			// back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean matchesService = false;
			if (activity.audioService != null) {
				matchesService = true;
				Playlist aPlaylist = activity.audioService.getPlaylist();
				if (aPlaylist != null) {
					matchesService = 
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio85738_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updatePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (matchesService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the progress indicator started by
			// expandPlaylist does not stay on.
			activity.hideProgress();
		} else if ("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unknown status name; of all statuses only ERROR_EXPANDING
				// clears the progress indicator.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

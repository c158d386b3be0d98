/*
 * Reacts to the playlist manager's broadcasts for this activity. On LOADED or EXPANDED, the
 * manager's static current playlist is given the saved repeat and play-order settings, handed to
 * the audio service, shown in the list, and its mode icons are refreshed. LOADED also saves the
 * list and refreshes the playback controls. NOT_LOADED falls back to expanding the list, and
 * EXPANDED or an expansion error hides the refresh progress indicator.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85699$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85699 activity;

	public Audio85699$PlaylistManagerReceiver(Audio85699 audio85699) {
		this.activity = audio85699;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before activity.playlist is replaced. It is true when the service has no
			// playlist or plays one equivalent to the activity's old list, and only then is the
			// service switched to the new list below.
			boolean playlistMatched = (this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null)
					|| this.activity.audioService.getPlaylist()
							.isSamePlaylist(this.activity.playlist));
			// Modes come from the shared preferences, so a list read back from disk takes the
			// user's current shuffle and repeat settings.
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			final Playlist p = Audio85699_PlaylistManager
					.getCurrentPlaylist();
			// With no current playlist in the manager nothing changes: the list, the service and
			// the progress indicator stay as they are.
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.applyPlaylistToService(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();
				this.activity.savePlaylist();
				if (playlistMatched) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
				this.activity.updatePlaybackUi();
				// Repeats the Paused handling of the audio-service receiver, because a list loaded
				// while paused on this playlist would otherwise show no loading indicator.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlayingThisPlaylist())
						&& (this.activity.audioService.getState() == PlaybackState.Paused)) {
					this.activity.startLoadingIndicator();
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// expandPlaylist rebuilds the list from the resource arrays, starts the manager's
			// EXPAND action and shows the progress indicator.
			this.activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playlistMatched = (this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null)
					|| this.activity.audioService.getPlaylist()
							.isSamePlaylist(this.activity.playlist));
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			final Playlist p = Audio85699_PlaylistManager
					.getCurrentPlaylist();
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.applyPlaylistToService(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (playlistMatched) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
			}
			// Hides the indicator even when the manager has no current playlist, so the spinner
			// never stays stuck after an expansion reply.
			this.activity.hideProgressIndicator();
		} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String plstatus = intent
					.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (plstatus != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name. Only ERROR_EXPANDING
				// hides the progress indicator; the other statuses are ignored.
				PlaylistStatus status = PlaylistStatus
						.valueOf(plstatus);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}

		}
	}

}

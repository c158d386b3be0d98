package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiving broadcast from playlist manager
public class Audio85713$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85713 activity;

	public Audio85713$PlaylistManagerReceiver(Audio85713 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch, because equals is called on the constants.
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Checked against the playlist held before the swap below. A service with no playlist
			// also takes the new one.
			boolean playing = false;
			// Only update the player service if it has no playlist or was playing this one
			if (this.activity.audioService != null) {
				Playlist servicePlaylist = this.activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(this.activity.playlist)) {
					playing = true;
				}
			}
			// Get saved properties for new playlist
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			// A null result leaves the old playlist, the list and the service untouched.
			Playlist newPlaylist = Audio85713_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				// Repeat mode and play order come from the activity's saved settings, not the
				// loaded playlist, and overwrite whatever it carried.
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				// The list is synced before refreshList, which may auto-start playback with the
				// new playlist.
				this.activity.syncServicePlaylist(this.activity.playlist);

				// Build the ListView associated with this activity
				this.activity.refreshList(this.activity.getListView());
				// Set play controls on UI
				this.activity.updateModeIcons();
				// Also update its saved representation
				this.activity.savePlaylist();

				// If our service was playing this playlist, re-send updated copy up
				if (playing) {
					// playing is true only when audioService was non-null above.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}

				this.activity.updateControls();
				// Blinking is restored when the service was already paused on this playlist.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlaybackState.Paused) {
					this.activity.startProgressBlinking();
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist was not loaded, kick off its expansion
			this.activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as PLAYLIST_LOADED, except the playlist is not saved, paused blinking is
			// not restored, and progress is hidden at the end.
			boolean playing = false;
			// Only update the player service if it has no playlist or was playing this one
			if (this.activity.audioService != null) {
				Playlist servicePlaylist = this.activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(this.activity.playlist)) {
					playing = true;
				}
			}
			
			// Get saved properties for new playlist
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio85713_PlaylistManager.getPlaylist();
			// The progress indicator is hidden below even if no playlist came back.
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);

				// Build the ListView associated with this activity
				this.activity.refreshList(this.activity.getListView());
				// Set play controls on UI
				this.activity.updateModeIcons();

				// If our service was playing this playlist, re-send updated copy up
				if (playing) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
			}
			// Hide syncing progress indicator
			this.activity.hideProgress();
		} else if (!"com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch; PLAYLIST_SAVED and other actions do nothing. The
			// status key lacks the Audio85713 segment the action names carry, so senders must use
			// it exactly.
			String statusText = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws on a status name PlaylistStatus does not define. Only
				// ERROR_EXPANDING hides progress; other errors leave the indicator as it is.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages broadcast by the Audio85740_PlaylistManager 
 * after loading, saving or expanding the playlist.
 */
public class Audio85740$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio85740 activity;
	
	public Audio85740$PlaylistManagerReceiver(Audio85740 activity) {
		this.activity = activity;
	}

	/**
	 * Load and expand both install the manager's static playlist, reapply the stored modes, sync
	 * the service and redraw; only load saves again and adjusts the blink, only expand hides the
	 * refresh progress.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Get the action from the intent
		String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// True if the service has no playlist or plays one matching ours
			boolean isActive = (this.activity.audioService != null) && 
			((this.activity.audioService.getPlaylist() == null) ||
			this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();

			// Get the playlist read in by the PlaylistManager
			Playlist newPlaylist = Audio85740_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				Audio85740.syncServicePlaylist(this.activity, this.activity.playlist);

				// Populate the UI
				this.activity.refreshList(this.activity.getListView());

				// Update the mode indicator icons for the new list
				Audio85740.updateModeIndicators(this.activity);

				// Save an updated copy of the playlist.
				this.activity.savePlaylist();

				// Hands the new list to the service only if it had no list or was playing the old
				// one, so a foreign playlist keeps playing.
				if (isActive) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}

				this.activity.updatePlaybackUi();

				if ((this.activity.audioService != null) && 
					this.activity.isPlayingPlaylist() &&
					(this.activity.audioService.getState() == PlaybackState.Paused)) {

					Audio85740.startTimeBlink(this.activity);
				}

			}

		} else if ("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// A failed load rebuilds the playlist from resources instead.
			this.activity.expandPlaylist();

		} else if ("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// True if the service has no playlist or plays one matching ours
			boolean isActive = (this.activity.audioService != null) && 
			((this.activity.audioService.getPlaylist() == null) ||
			this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();

			// Get the playlist expanded by the PlaylistManager
			Playlist newPlaylist = Audio85740_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				Audio85740.syncServicePlaylist(this.activity, this.activity.playlist);

				// Populate the UI
				this.activity.refreshList(this.activity.getListView());

				// Update the mode indicator icons for the new list
				Audio85740.updateModeIndicators(this.activity);

				if (isActive) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}

			}

			this.activity.hideRefreshProgress();

		} else if ("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			// Nothing to do for a saved playlist - don't update anything.

		} else if ("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");

			if (statusText != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has handling,
				// clearing the refresh spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}

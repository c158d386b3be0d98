/*
 * Applies the results that Audio85722_PlaylistManager broadcasts back to the activity. A loaded or
 * expanded list is taken from the manager's static current playlist, given the stored repeat and
 * play-order modes, synced with the service and shown. PLAYLIST_NOT_LOADED starts an expansion in
 * its place. A finished expansion or an ERROR_EXPANDING status hides the refresh progress. Unlike
 * the audio service receiver, it acts whether or not the service is playing this list.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results: a loaded or expanded list is installed and synced with
 * the service. A failed load falls back to expanding.
 */
public class Audio85722$PlaylistManagerReceiver extends
BroadcastReceiver {

	final Audio85722 activity;

	public Audio85722$PlaylistManagerReceiver(Audio85722 audio) {
		super();
		this.activity = audio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Load and expand run the same install steps. Load also saves the list again and may start
		// the progress timer, while expand always hides the progress indicator.
		if ("com.braladex.fullholybibleniv.Audio85722.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Hand the new list to the service only if it has no list or the
			// same one.
			boolean startPlayingNewList = false;

			if (activity.audioService != null) {
				final Playlist currentList = activity.audioService.getPlaylist();
				// Worked out before the activity's playlist is replaced, so it compares the
				// service list with the old list. A service with no list counts as a match.
				startPlayingNewList = currentList != null ? currentList
						.isSamePlaylist(activity.playlist) : true;
			}

			// The modes come from preferences and not from the incoming list, so a shuffle or
			// repeat choice made after the list was saved still applies.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity
					.getPlaylistMode();

			// The list arrives through the manager's static handoff, not through the intent. If it
			// is null, nothing is installed and the screen keeps its old list.
			final Playlist playlistFromManager = Audio85722_PlaylistManager
					.getCurrentPlaylist();

			if (playlistFromManager != null) {
				activity.playlist = playlistFromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				// Syncing comes before the adapter refresh, so the new list already has the
				// service's current track selected when its rows are drawn.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// The loaded list is saved again right away; an expanded list is saved by the
				// manager.
				activity.savePlaylist();

				if (startPlayingNewList) {
					// Reached only when audioService was non-null above, since startPlayingNewList
					// stays false otherwise.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				// This looks up the seek bar again and enables seeking if the service is now
				// playing the installed list.
				activity.updatePlayerUi();

				// updatePlayerUi does not start progressTimer, so a paused track on this list gets
				// it here, as a Paused state broadcast would do.
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressTimer();
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Need to expand instead.
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85722.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Hand the new list to the service only if it has no list or the
			// same one.
			boolean startPlayingNewList = false;

			// As in the load branch, this compares the service's list with the activity's old
			// list, because the replacement happens below.
			if (activity.audioService != null) {
				final Playlist currentList = activity.audioService
						.getPlaylist();
				startPlayingNewList = currentList != null ? currentList
						.isSamePlaylist(activity.playlist) : true;
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity
					.getPlaylistMode();

			final Playlist playlistFromManager = Audio85722_PlaylistManager
					.getCurrentPlaylist();

			// hideProgress after this block runs even when the manager has no list, so the refresh
			// item is released in both cases.
			if (playlistFromManager != null) {
				activity.playlist = playlistFromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();

				if (startPlayingNewList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}

			// Allow user to click again.
			activity.hideProgress();
		} else if ("com.braladex.fullholybibleniv.Audio85722.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do.
		} else if ("com.braladex.fullholybibleniv.Audio85722.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			final String statusString = intent
					.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");

			// A missing status is ignored, but a name that is not a PlaylistStatus makes valueOf
			// throw.
			if (statusString != null) {
				final PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);

				switch (status) {
				// Only an expanding error needs action, since expandPlaylist showed progress;
				// other statuses leave the screen unchanged.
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

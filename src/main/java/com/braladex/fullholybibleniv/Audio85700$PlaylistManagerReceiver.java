/*
 * Handles the playlist manager's results for the activity. Loaded and expanded playlists are taken
 * from the manager's static current-playlist slot, given the stored repeat and order modes, and
 * installed as the activity's playlist, list contents and indicators. A missing saved playlist
 * triggers expansion, and an expansion error stops the refresh spinner. The service is pointed at
 * the new playlist only when it was using the old one or had none.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85700$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85700 activity;

	public Audio85700$PlaylistManagerReceiver(Audio85700 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service only takes the new playlist if it was using this one
			boolean matches = !(activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.mPlaylist));
			// Modes come from preferences and are applied to the incoming playlist, so they
			// override whatever modes it was saved with.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			// The playlist arrives through a static slot, not the intent; null leaves the
			// activity's current playlist in place.
			Playlist currentPlaylist = Audio85700_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.mPlaylist = currentPlaylist;
				activity.mPlaylist.setRepeatMode(repeat);
				activity.mPlaylist.setPlayOrder(order);
				Audio85700.swapPlaylist(activity, activity.mPlaylist);
				Audio85700.refreshList(activity, activity.getListView());
				Audio85700.updateIndicators(activity);
				activity.savePlaylist();

				// matches being true also guarantees audioService is non-null here.
				if (matches) {
					activity.audioService.setPlaylist(activity.mPlaylist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				// A paused service gets its progress indicator restarted, which updateSeekBar does
				// not do.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Audio85700.startProgress(activity);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so it is rebuilt from resources by expansion; the
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean matches = !(activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.mPlaylist));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio85700_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.mPlaylist = currentPlaylist;
				activity.mPlaylist.setRepeatMode(repeat);
				activity.mPlaylist.setPlayOrder(order);
				Audio85700.swapPlaylist(activity, activity.mPlaylist);
				Audio85700.refreshList(activity, activity.getListView());
				Audio85700.updateIndicators(activity);

				if (matches) {
					activity.audioService.setPlaylist(activity.mPlaylist);
					activity.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist was handed over, so the refresh spinner stops in either
			// case.
			activity.hideRefreshProgress();
		} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a status name that is no PlaylistStatus constant; only
				// ERROR_EXPANDING stops the spinner, other errors leave it running.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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

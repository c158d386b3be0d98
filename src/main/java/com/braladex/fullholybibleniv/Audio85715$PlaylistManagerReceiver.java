/*
 * Turns playlist manager broadcasts into updates on the owning Audio85715 object, using static
 * Audio85715 helpers that receive that object. A loaded or expanded list becomes the object's
 * playlist with its existing repeat mode and play order. The list is handed to the audio service
 * when the service had none or was on the previous list. Not-loaded triggers expansion, and an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85715$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio85715 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85715.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed while activity.playlist still holds the previous list, so isSamePlaylist
			// compares against it; with no bound service && short-circuits to false, which keeps
			// the audioService calls below from running.
			boolean needsServiceUpdate = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Taken from the activity before the new list arrives and then set on it, so the mode
			// choices survive the replacement.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist newPlaylist = Audio85715_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);

				Audio85715.syncServicePlaylist(activity, activity.playlist);
				Audio85715.showTrackList(activity, activity.getListView());
				Audio85715.updateIndicators(activity);
				activity.savePlaylist();

				if (needsServiceUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();

				// Blinking is started only for a paused service while isPlayingPlaylist returns
				// true.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio85715.startBlinking(activity);
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.Audio85715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.braladex.fullholybibleniv.Audio85715.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Mirrors the loaded branch without saving, the seek bar update or blinking;
			// hideRefreshProgress is reached even when getCurrentPlaylist returns null.
			boolean needsServiceUpdate = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist newPlaylist = Audio85715_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);

				Audio85715.syncServicePlaylist(activity, activity.playlist);
				Audio85715.showTrackList(activity, activity.getListView());
				Audio85715.updateIndicators(activity);

				if (needsServiceUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			activity.hideRefreshProgress();

		}
		else if (!"com.braladex.fullholybibleniv.Audio85715.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.braladex.fullholybibleniv.Audio85715.PlaylistManager.broadcast.ERROR".equals(action)) {
			// valueOf needs the exact name of a PlaylistStatus constant; only ERROR_EXPANDING
			// triggers an action, and any other status falls through to default.
			String statusString = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

	public Audio85715$PlaylistManagerReceiver(Audio85715 audio85715) {
		super();
		activity = audio85715;
	}
}

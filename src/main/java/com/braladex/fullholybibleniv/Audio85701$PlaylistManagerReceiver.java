/*
 * Applies the playlist manager service's results to the activity. On LOADED or EXPANDED it takes
 * the manager's static current playlist and reapplies the shuffle and repeat modes stored in
 * preferences. It then hands the playlist to the service, rebinds the list and refreshes the
 * indicators. NOT_LOADED starts an expansion, whose answer comes back here as EXPANDED, and both
 * EXPANDED and ERROR_EXPANDING end the refresh spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85701$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio85701 activity;

	public Audio85701$PlaylistManagerReceiver(Audio85701 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean sameServicePlaylist;
			// Computed before activity.playlist is replaced. It is false with no service, or when
			// the service holds a different playlist. It is true when the service holds a matching
			// playlist or none at all, and true repeats the handover to the service below.
			if (activity.audioService == null ||
				activity.audioService
				.getPlaylist() != null
				&&
				!activity.audioService
				.getPlaylist ().matches (activity.playlist)
				) {
				sameServicePlaylist = false;
			} else {
				sameServicePlaylist = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode ();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio85701_PlaylistManager
					.getCurrentPlaylist ();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView ());
				activity.updateShuffleIndicator (activity.getPlaylistMode());
				activity.updateRepeatIndicator (activity.getRepeatMode());
				// Only a loaded playlist is saved here; the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist ();
				if (sameServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				// While the service is paused on this playlist the indicator is restarted, as
				// AudioServiceReceiver does for a Paused broadcast.
				if (activity.audioService != null
					&& activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlaybackState.Paused
					) {
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist ();
		} else if ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameServicePlaylist;
			if (activity.audioService == null ||
				activity.audioService
				.getPlaylist() != null
				&&
				!activity.audioService
				.getPlaylist ().matches (activity.playlist)
				) {
				sameServicePlaylist = false;
			} else {
				sameServicePlaylist = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode ();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio85701_PlaylistManager
					.getCurrentPlaylist ();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView ());
				activity.updateShuffleIndicator (activity.getPlaylistMode());
				activity.updateRepeatIndicator (activity.getRepeatMode());
				if (sameServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager has no playlist to give.
			activity.hideRefreshProgress ();
		} else if ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent
						.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws on a status name that is not a constant; only ERROR_EXPANDING
					// has an effect.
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

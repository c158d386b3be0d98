/*
 * Reacts to playlist manager broadcasts for the Audio85704 activity. When a playlist is loaded or
 * expanded, it takes Audio85704_PlaylistManager's current playlist and reapplies the activity's
 * repeat and shuffle modes. It then syncs the playlist, redraws the list and mode indicators, and
 * hands the playlist to the service if the service is bound and holds no playlist or a matching
 * one. A missing saved playlist triggers expansion, and an ERROR_EXPANDING status hides the
 * refresh progress.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives notifications from the playlist manager when various actions are completed */
public class Audio85704$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio85704 activity;
	
	public Audio85704$PlaylistManagerReceiver(Audio85704 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// startPlaying starts true and only the LOADED and EXPANDED branches clear it. It gates
		// only the setPlaylist and updatePlaylist calls on the service.
		boolean startPlaying = true;
		String action = intent.getAction();
		
		if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Handing the playlist to the service is skipped when the service is unbound or holds
			// a different playlist. By operator precedence, the condition reads: null service, or
			// (a service playlist that exists and does not match).
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				// The match is tested against activity.playlist before it is replaced by the fresh
				// playlist below.
				startPlaying = false;
			}

			// The modes are read before activity.playlist is replaced, so the modes in effect
			// beforehand are reapplied to the fresh playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			
			Playlist freshPlaylist = Audio85704_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity's playlist, list view and
			// service untouched.
			if (freshPlaylist != null) {
				activity.playlist = freshPlaylist;

				// Now restore the repeat and shuffle modes
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);
					
				// Restore list display
				activity.restorePlaylistView(activity.getListView());
				activity.updateModeIndicators();
				
				// Save the new playlist to disk
				activity.savePlaylist();

				// This runs only when the service was bound at the check above. For example, a
				// service holding a null playlist is given the fresh one here.
				if (startPlaying == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				
				// Unlike the EXPANDED branch, this branch also saves to disk and refreshes the
				// player UI. It restarts the blink when the service is paused on the playlist, as
				// a Paused state broadcast would.
				activity.refreshPlayerUi();
				
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressBlink();
				}
			}
			
		} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// No saved playlist was present in internal storage
			activity.expandPlaylist();
			
		} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// This is the same gate as in the LOADED branch, evaluated against the playlist in
			// place before the fresh one arrives.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				startPlaying = false;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist freshPlaylist = Audio85704_PlaylistManager.getCurrentPlaylist();
			
			if (freshPlaylist != null) {
				activity.playlist = freshPlaylist;
				
				// Now restore the repeat and shuffle modes
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);
				
				// Restore list display
				activity.restorePlaylistView(activity.getListView());
				activity.updateModeIndicators();
				
				// Expansion hands the playlist to the service without saving it or refreshing the
				// player UI.
				if (startPlaying == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			
			// The refresh indicator is hidden even when no playlist came back.
			activity.hideRefreshProgress();
			
		} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
			// Nothing to do here
			
		} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			// A missing STATUS extra is ignored.
			String status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name.
				PlaylistStatus expandStatus = PlaylistStatus.valueOf(status);
				switch (expandStatus) {

				// Only ERROR_EXPANDING is handled. It hides the refresh indicator that a
				// successful EXPANDED broadcast would otherwise hide, and other statuses do
				// nothing.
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

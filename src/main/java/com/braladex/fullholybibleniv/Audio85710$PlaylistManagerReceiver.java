/*
 * Applies playlist manager results to the owning Audio85710 object. A loaded or expanded playlist
 * replaces the object's playlist, keeps the current repeat mode and play order, and refreshes the
 * list and mode indicators. It is also pushed to the audio service when that service holds no list
 * or the old one. A not-loaded result starts expansion, whose outcome comes back here as
 * PLAYLIST_EXPANDED, and an expansion error clears the refresh progress.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85710$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio85710 activity;
	
	public Audio85710$PlaylistManagerReceiver(Audio85710 audio85710) {
		activity = audio85710;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Decided before activity.playlist is replaced, so the service's list is compared with
			// the old one; it becomes true only when the service is bound and holds either no list
			// or the same list.
			boolean needResume = false;
			
			if (activity.audioService != null) {
				Playlist playlist = activity.audioService.getPlaylist();
				if (playlist == null || playlist.isSamePlaylist(activity.playlist)) {
					needResume = true;
				}
			}
			
			// Read before the swap and reapplied to the incoming list so the user's repeat and
			// order choices carry over.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist incoming = Audio85710_PlaylistManager.getLoadedPlaylist();
			if (incoming != null) {
				activity.playlist = incoming;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				if (needResume) {
					// audioService is non-null here because needResume can only become true inside
					// the non-null check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlaybackActive() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startLoadingIndicator();
				}
			}
			
		} else if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expansion finishes later as a PLAYLIST_EXPANDED broadcast, handled in the next
			// branch.
			activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded case, minus saving, the seek bar update and the
			// paused-state check; the refresh progress is hidden even when no playlist came back.
			boolean needResume = false;
			
			if (activity.audioService != null) {
				Playlist playlist = activity.audioService.getPlaylist();
				if (playlist == null || playlist.isSamePlaylist(activity.playlist)) {
					needResume = true;
				}
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist incoming = Audio85710_PlaylistManager.getLoadedPlaylist();
			if (incoming != null) {
				activity.playlist = incoming;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				if (needResume) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			
			activity.hideRefreshProgress();
		} else if (!"com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.ERROR".equals(action)) {
			// STATUS must hold the exact name of a PlaylistStatus constant, because valueOf
			// accepts no other string; only ERROR_EXPANDING clears the refresh progress.
			String playlistStatus =
				intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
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

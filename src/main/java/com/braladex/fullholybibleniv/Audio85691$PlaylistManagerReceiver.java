/*
 * Applies the playlist manager's broadcast results to the activity. LOADED and EXPANDED both take
 * the playlist the manager published, apply the stored repeat mode and play order, pass it to the
 * audio service, and refresh the list and the mode indicators. LOADED also saves the playlist
 * again and restores the seek bar and the pause blink. NOT_LOADED falls back to rebuilding from
 * resources. EXPANDED and an ERROR_EXPANDING status both hide the refresh spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85691$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85691 activity;
	
	public Audio85691$PlaylistManagerReceiver(final Audio85691 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Note: this Receiver is registered in onStart() and unregistered in onStop().
		final String action = intent.getAction();
		
		if ("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// doSync is worked out before activity.playlist is replaced. The service is pointed at
			// the new playlist later only if it had none or was still on the activity's old one.
			final boolean doSync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null 
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			// The manager publishes its result through a static field. If that field is null, the
			// activity keeps its current playlist.
			final Playlist advanced = Audio85691_PlaylistManager.getCurrentPlaylist();
			if (advanced != null) {
				this.activity.playlist = advanced;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				
				// Writes the playlist back through the manager's SAVE action, with the current
				// modes already applied.
				this.activity.savePlaylist();
				if (doSync) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
				this.activity.updateSeekBar();
				if (this.activity.audioService != null) {
					if (this.activity.isPlayingPlaylist()) {
						// If the service is already paused on this playlist, the time blink starts
						// again, because a fresh seek bar would not show the pause.
						if (this.activity.audioService.getState() == PlaybackState.Paused) {
							this.activity.startTimeBlink();	
						}
					}
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so the manager is asked to rebuild it from the
			// resource arrays. PLAYLIST_EXPANDED or ERROR follows.
			this.activity.expandPlaylist();
		} else if ("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean doSync = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null 
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			final Playlist advanced = Audio85691_PlaylistManager.getCurrentPlaylist();
			if (advanced != null) {
				this.activity.playlist = advanced;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (doSync) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager published no playlist, so the expand
			// spinner cannot stay on after this broadcast.
			this.activity.hideExpandProgress();
			
		} else if ("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// STATUS must be an exact PlaylistStatus name. Only ERROR_EXPANDING has a handler.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status) {
				case ERROR_EXPANDING: {
					this.activity.hideExpandProgress();
					break;
				}
				default: {
					
				}
				}
			}
		}
	}	
}

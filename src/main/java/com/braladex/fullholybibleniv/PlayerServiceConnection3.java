/*
 * On connect, stores the AudioService on the Audio85734 screen, refreshes the seek bar and
 * reconciles playlists. A matching non-empty service playlist replaces the screen's, while a null
 * or empty one receives the screen's playlist. Both paths update the playlist and disable
 * auto-resume. A set needsListRefresh then plays track 0 once, and the shuffle and repeat
 * indicators are redrawn.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
	final Audio85734 audio;
	
	PlayerServiceConnection3(Audio85734 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceConnected = true;
		
		audio.updateSeekBar();
		
		// A service left paused gets the blinking time on this screen too.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startProgressIndicator();
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// If the service holds a different non-empty playlist, neither side is changed.
				if (audio.playlist.matches(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				} 
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(false);
			}
			if (audio.needsListRefresh) {
				audio.playTrack(0);
				audio.needsListRefresh = false;
			} 
		}
		
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}
}

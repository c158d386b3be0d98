/*
 * On connect, the service is stored, the player UI is refreshed and the two playlists are
 * reconciled. An empty service playlist takes the activity's list, and a matching one replaces the
 * activity's copy. A pending list refresh then starts track 0, and the mode indicators are updated
 * last.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Wires up the audio playback service to the activity and restores transport/playlist state.
final class PlayerServiceConnection10 implements ServiceConnection {
	final Audio85704 audio;

	PlayerServiceConnection10(Audio85704 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.refreshPlayerUi();
		// A service that is already paused when the connection comes up gets the blinking time
		// display at once.
		if (audio.audioService.getState() == PlaybackState.Paused) audio.startProgressBlink();
		if (audio.playlist != null && audio.audioService != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(Audio85704.logsCache());
			} else if (audio.playlist.matches(svcPlaylist)) {
				audio.playlist = svcPlaylist;
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(Audio85704.logsCache());
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(svcPlaylist);
			}
			if (audio.needsListRefresh) {
				audio.playTrack(0);
				audio.needsListRefresh = false;
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}

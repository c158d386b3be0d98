package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Wires up the audio playback service to the activity and restores transport/playlist state.
final class AltPlayerServiceConnection2 implements ServiceConnection {
	final Audio85705 audio;

	AltPlayerServiceConnection2(Audio85705 a) {
		audio = a;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder or this cast throws.
		audio.audioService = (AudioService) ((ServiceBinder) service).a();
		audio.serviceBound = true;
		audio.refreshPlayerUi();
		Audio85705.updatePlaybackState();
		if (audio.audioService.u() == PlaybackState.Paused) Audio85705.syncPausedState(audio);
		if (audio.playlist != null && audio.audioService != null) {
			Playlist svcPlaylist = audio.audioService.t();
			// An empty or missing service playlist is filled from the activity's own playlist.
			if (svcPlaylist == null || svcPlaylist.c() == 0) {
				audio.audioService.a(audio.playlist);
				audio.audioService.b();
				audio.audioService.c(Audio85705.getPlaybackMode());
			} else if (audio.playlist.a(svcPlaylist)) {
				audio.playlist = svcPlaylist;
				audio.audioService.b();
				audio.audioService.c(Audio85705.getPlaybackMode());
				Audio85705.getPlaybackMode();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) adapter.a(svcPlaylist);
			}
			Audio85705.getPlaybackMode();
			// The reload runs after the playlist is settled, so it sees the final instance.
			if (audio.needsListRefresh) {
				Audio85705.reloadPlaylist(audio);
				Audio85705.restorePlaylistPosition(audio);
			}
		}
		Audio85705.refreshPlaylistState(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}

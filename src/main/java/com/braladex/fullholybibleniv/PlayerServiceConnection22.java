package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {
	final Audio85735 audio;
	
	PlayerServiceConnection22(Audio85735 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceConnected = true;
		
		audio.updateSeekBar();
		
		Audio85735.refreshStatus();
		
		// A service left paused is resumed as soon as it binds.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio85735.resumePlayback(audio);
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A matching service playlist replaces the local one, so the list and the service
				// share one object.
				if (audio.playlist.matches(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.loadPlaylist();
					audio.audioService.setCurrentIndex(Audio85735.getSelectedIndex());
					int selectedIndex = Audio85735.getSelectedIndex();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				} 
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.loadPlaylist();
				audio.audioService.setCurrentIndex(Audio85735.getSelectedIndex());
			}
			int selectedIndex = Audio85735.getSelectedIndex();
			// A refresh deferred while the service was unbound is applied now, then the list
			// position is restored.
			if (audio.needsListRefresh) {
				Audio85735.applyNeededRefresh(audio);
				Audio85735.restoreListState(audio);
			} 
		}
		
		Audio85735.updateButtons(audio);
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}
}

/*
 * Handles Audio85689's binding to the audio service. On connect it stores the service, refreshes
 * the seek bar and starts the time blink if playback is paused. It then reconciles playlists: a
 * non-empty service playlist that matches the activity's is adopted along with the adapter, and an
 * empty or missing one is replaced by the activity's playlist. A pending selection restore then
 * plays track 0, and the mode indicators are refreshed last.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection {
	final Audio85689 audio;

	SecondaryServiceConnection(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.serviceConnected = true;
		audio.updateSeekBar();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlink();
		}

		if (audio.playlist != null && audio.audioService != null) {
			// Rebind playlist
			final Playlist serviceList = audio.audioService.getPlaylist();
			if (serviceList != null && serviceList.size() != 0) {
				// A non-empty service playlist that does not match is left alone; the activity
				// keeps its own list and the service is not updated.
				if (audio.playlist.matches(serviceList)) {
					audio.playlist = serviceList;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(false);

					// Rebind adapter						
					final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(false);
			}

			// Track 0 is played only when needsSelectionRestore is set, and the flag is cleared so
			// a later reconnect does not replay it.
			if (audio.needsSelectionRestore) {
				audio.playTrack(0);
				audio.needsSelectionRestore = false;
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}
}

/*
 * Handles Audio85690's binding to the audio service. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar and starts the time blink if playback is paused. It then
 * either adopts a matching non-empty service playlist along with the adapter, or pushes the
 * activity's playlist to a service that has none. If needsSync is set it plays track 0, and it
 * refreshes the mode indicators last. On disconnect it only clears serviceBound.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TertiaryServiceConnection implements ServiceConnection {
	final Audio85690 audio;

	TertiaryServiceConnection(Audio85690 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlink();
		}

		if (audio.playlist != null && audio.audioService != null) {
			// Rebind playlist
			final Playlist serviceList = audio.audioService.getPlaylist();
			if (serviceList != null && serviceList.size() != 0) {
				// A non-matching service playlist is left as is, so neither list is changed.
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

			// needsSync is cleared after playing track 0, so the next reconnect does not start
			// playback again.
			if (audio.needsSync) {
				audio.playTrack(0);
				audio.needsSync = false;
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}

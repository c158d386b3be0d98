package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and makes the screen and service share one playlist.
 */
final class SecondaryServiceConnection implements ServiceConnection {
	final Audio85689 audio;

	SecondaryServiceConnection(Audio85689 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is assumed to be a ServiceBinder holding an AudioService; otherwise the cast
		// throws.
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio85689.access$4000();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio85689.access$6800(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			// Rebind playlist
			final Playlist serviceList = audio.audioService.getPlaylist();
			// A non-empty service list is adopted only when equivalent, so the adapter shows the
			// same list object the service plays.
			if (serviceList != null && serviceList.size() != 0) {
				if (audio.playlist.isEquivalentTo(serviceList)) {
					audio.playlist = serviceList;
					audio.audioService.updatePlaylist();
					audio.audioService.configure(Audio85689.access$4800());
					Audio85689.access$4800();

					// Rebind adapter						
					final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.configure(Audio85689.access$4800());
			}
			Audio85689.access$4800();

			// A pending sync is run only once the service and playlist are linked.
			if (audio.needsSync) {
				Audio85689.access$7600(audio);
				Audio85689.access$7700(audio);
			}
		}
		Audio85689.access$7100(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the service reference is kept.
		audio.serviceBound = false;
	}
}

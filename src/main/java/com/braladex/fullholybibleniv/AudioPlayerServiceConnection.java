/*
 * Connects Audio85708 to the playback service: it stores the service, marks it bound, refreshes
 * the seek bar and starts the loading indicator if playback is paused. Then, when the activity has
 * a playlist, both sides are brought onto one list. If needsSync is set, the first track plays and
 * the flag is cleared. Mode indicators are refreshed last, whatever the playlist outcome.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerServiceConnection implements ServiceConnection {

	final Audio85708 activity;

	AudioPlayerServiceConnection(Audio85708 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder<?>) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startLoadingIndicator();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty service gets our playlist; otherwise the service's one is adopted when it matches
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
				activity.audioService.setAutoResume(false);
			} else if (activity.playlist.matches(playlist)) {
				activity.playlist = playlist;
				activity.audioService.updatePlaylist();
				activity.audioService.setAutoResume(false);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// needsSync is checked only when the activity has a playlist, so without one the flag
			// stays set for a later connection.
			if (activity.needsSync) {
				activity.playTrackAt(0);
				activity.needsSync = false;
			}
		}
		activity.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and hands playlists between them once the binder
 * arrives.
 */
final class AudioPlayerAltServiceConnection implements ServiceConnection {

	final Audio85709 activity;

	AudioPlayerAltServiceConnection(Audio85709 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder<?>) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio85709.refreshCurrentTrack();
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio85709.updatePausedState(activity);
		}
		// The audioService null check always passes here, since line 508 has already dereferenced
		// it.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty service gets our playlist; otherwise the service's one is adopted when it matches
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlaylistId(Audio85709.currentPlaylistId());
			} else if (activity.playlist.isSameAs(playlist)) {
				// The activity takes the service's instance so both refer to one object from now
				// on.
				activity.playlist = playlist;
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlaylistId(Audio85709.currentPlaylistId());
				Audio85709.currentPlaylistId();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			Audio85709.currentPlaylistId();
			if (activity.needsSync) {
				Audio85709.restoreState(activity);
				Audio85709.refreshCacheStates(activity);
			}
		}
		// Runs on every connect, even when the activity has no playlist.
		Audio85709.restoreSavedState(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its stale reference.
		activity.serviceBound = false;
	}
}

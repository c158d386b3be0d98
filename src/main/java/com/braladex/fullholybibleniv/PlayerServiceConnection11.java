package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11 implements ServiceConnection {

	PlayerServiceConnection11(Audio85713 context) {
		activity = context;
	}

	/**
	 * The service is stored and marked bound before any UI update, because updateControls and the
	 * playlist logic read it.
	 */
	public final void onServiceConnected(ComponentName classname, IBinder iBinder) {
		activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		activity.serviceBound = true;

		activity.updateControls();

		// A paused player starts the time blinking before the two playlists are compared.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startProgressBlinking();
		}


		if (activity.playlist != null && activity.audioService != null) {

			Playlist playList = activity.audioService.getPlaylist();

			// if there is no playlist being played
			if (playList == null || playList.size() == 0) {

				// set playlist in background service
				activity.audioService.setPlaylist(activity.playlist);

				// update the playlist in the service
				activity.audioService.updatePlaylist();

				activity.audioService.setAutoResume(false);
			}
			else {
				// use the playlist held by the audio service
				if (activity.playlist.matches(playList)) {
					activity.playlist = playList;

					// update the playlist in the service
					activity.audioService.updatePlaylist();

					activity.audioService.setAutoResume(false);

					// playlist adapter
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(playList);
					}
				}
			}

			// A pending playlist starts its first track only after the service has been
			// connected.
			if (activity.playlistPending) {
				activity.playTrack(0);
				activity.playlistPending = false;
			}
		}

		activity.updateModeIcons();
	}

	public final void onServiceDisconnected(ComponentName classname) {
		activity.serviceBound = false;
	}

	private final Audio85713 activity;
}

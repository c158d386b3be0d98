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

		Audio85713.logStatus();

		// A paused player has the playlist reloaded before the two playlists are compared.
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.onReloadPlaylist();
		}


		if (activity.playlist != null && activity.audioService != null) {

			Playlist playList = activity.audioService.getPlaylist();

			// if there is no playlist being played
			if (playList == null || playList.size() == 0) {

				// set playlist in background service
				activity.audioService.setPlaylist(activity.playlist);

				// start playlist
				activity.audioService.startPlayback();

				activity.audioService.applyState(Audio85713.refreshState());
			}
			else {
				// use the playlist held by the audio service
				if (activity.playlist.canReplaceWith(playList)) {
					activity.playlist = playList;

					// start playlist
					activity.audioService.startPlayback();

					activity.audioService.applyState(Audio85713.refreshState());
					Audio85713.refreshState();

					// playlist adapter
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(playList);
					}
				}
			}

			Audio85713.refreshState();

			// A pending playlist is scrolled to its current item only after the service has been
			// connected.
			if (activity.playlistPending) {
				activity.scrollToCurrent();
				activity.updateUI();
			}
		}

		activity.onServiceReady();
	}

	public final void onServiceDisconnected(ComponentName classname) {
		activity.serviceBound = false;
	}

	private final Audio85713 activity;
}

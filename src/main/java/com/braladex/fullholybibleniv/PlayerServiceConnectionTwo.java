package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionTwo implements ServiceConnection {
	PlayerServiceConnectionTwo(Audio85714 context) {
		activity = context;
	}

	/**
	 * The service is stored and marked bound before updateSeekBar and the playlist logic read it.
	 */
	public final void onServiceConnected(ComponentName classname, IBinder iBinder) {
		activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		activity.serviceConnected = true;

		activity.updateSeekBar();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio85714.startBlinking(activity);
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

			if (activity.needsListRefresh) {
				Audio85714.playFirstTrack(activity);
				Audio85714.clearNeedsListRefresh(activity);
			}
		}

		Audio85714.updateIndicators(activity);
	}

	public final void onServiceDisconnected(ComponentName classname) {
		activity.serviceConnected = false;
	}

	private final Audio85714 activity;
}

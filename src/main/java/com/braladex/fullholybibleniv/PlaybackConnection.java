/*
 * Binds an Audio85700 screen to the audio service: on connect it stores the service, marks it
 * bound and refreshes the seek bar, then reconciles the screen's playlist with the service's
 * before updating indicators. An empty or missing service playlist receives the screen's list. A
 * matching one replaces the screen's list, so both point at one object. Differing non-empty lists
 * are left as they are.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the Activity to bind the AudioService. */
final class PlaybackConnection implements ServiceConnection {
    final Audio85700 audio;
    PlaybackConnection(Audio85700 audio) { this.audio = audio; }
    
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder for AudioService; any other binder type throws
			// ClassCastException here.
			audio.audioService = ((ServiceBinder<AudioService>) service).getService();
			audio.mBound = true;
			audio.updateSeekBar();
			// Progress is started here only for the Paused state.
			if(audio.audioService.getState() == PlaybackState.Paused) {
				Audio85700.startProgress(audio);
			}

			// Check for existing AudioService playlist
			if (audio.mPlaylist != null && audio.audioService != null) {
				Playlist servicePlaylist = audio.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// AudioService has no data - pass ours
					audio.audioService.setPlaylist(audio.mPlaylist);
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(Audio85700.isCacheLogEnabled());
				} else if (audio.mPlaylist.matches(servicePlaylist)) {
					// Lists match - use AudioService's
					audio.mPlaylist = servicePlaylist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(Audio85700.isCacheLogEnabled());

					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				
				// This check sits inside the mPlaylist branch and runs after reconciliation, so a
				// pending reload is acted on only when the screen has a playlist.
				if (audio.mPlaylistNeedsReload) {
					Audio85700.playFirstTrack(audio);
					Audio85700.clearPlaylistNeedsReload(audio);
				}
			}
			
			Audio85700.updateIndicators(audio);
		}
				
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared; audioService keeps its last reference.
			audio.mBound = false;
		}
	}

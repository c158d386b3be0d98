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
			// The cast assumes the bound binder is a ServiceBinder of AudioService.
			audio.audioService = ((ServiceBinder<AudioService>) service).getService();
			audio.serviceBound = true;
			audio.updateSeekBar();
			audio.refreshView();
			// A service that is already paused gets its paused state shown right away.
			if(audio.audioService.getState() == PlaybackState.Paused) {
				audio.showPausedState();
			}

			// Check for existing AudioService playlist
			if (audio.playlist != null && audio.audioService != null) {
				Playlist servicePlaylist = audio.audioService.getPlaylist();
				// An empty service playlist is filled with ours, so playback resumes at our
				// current track.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// AudioService has no data - pass ours
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
					audio.audioService.seekToTrack(audio.getCurrentTrackIndex());
				} else if (audio.playlist.isDifferent(servicePlaylist)) {
					// Lists are different - use AudioService's
					audio.playlist = servicePlaylist;
					audio.audioService.refresh();
					audio.audioService.seekToTrack(audio.getCurrentTrackIndex());

					audio.getCurrentTrackIndex();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				
				audio.getCurrentTrackIndex();
				// The list is redrawn and scrolled only when a reload was flagged.
				if (audio.playlistNeedsReload) {
					audio.refreshPlaylistView();
					audio.scrollToCurrentTrack();
				}
			}
			
			audio.updateStatusView();
		}
				
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared; audioService still holds the old reference.
			audio.serviceBound = false;
		}
	}

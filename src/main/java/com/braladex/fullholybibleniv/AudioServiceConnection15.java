package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the Activity to bind the AudioService. */
final class AudioServiceConnection15 implements ServiceConnection {
    final Audio85699 audio;
    AudioServiceConnection15(Audio85699 audio) { this.audio = audio; }
    
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the bound binder is a ServiceBinder of AudioService.
			audio.audioService = ((ServiceBinder<AudioService>) service).getService();
			audio.serviceBound = true;
			audio.updatePlaybackUi();
			// A service that is already paused gets its paused state shown right away.
			if(audio.audioService.getState() == PlaybackState.Paused) {
				audio.startLoadingIndicator();
			}

			// Check for existing AudioService playlist
			if (audio.playlist != null && audio.audioService != null) {
				Playlist servicePlaylist = audio.audioService.getPlaylist();
				// An empty service playlist is filled with ours, so playback resumes at our
				// current track.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// AudioService has no data - pass ours
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.updatePlaylist();
					// Cleared so that a focus gain after binding does not restart a track paused
					// earlier.
					audio.audioService.setAutoResume(false);
				} else if (audio.playlist.matches(servicePlaylist)) {
					// Lists match - use AudioService's
					audio.playlist = servicePlaylist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(false);

					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				
				// The first track is played only when a reload was flagged.
				if (audio.scrollToCurrentTrack) {
					audio.playTrack(0);
					// Cleared after playing, so a later rebind does not restart the first track.
					audio.scrollToCurrentTrack = false;
				}
			}
			
			// Runs on every connect, whether or not the playlists were reconciled.
			audio.updateModeIndicators();
		}
				
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared; audioService still holds the old reference.
			audio.serviceBound = false;
		}
	}

/*
 * Links Audio85693 to the playback service. On connect, it stores the service, sets bound,
 * refreshes the seek bar and indicators, and reconciles the activity's and service's playlists; on
 * disconnect, it only clears bound.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	
	private final Audio85693 audio;

	PlaybackServiceConnectionAlt(Audio85693 audio) {		
		this.audio = audio;
	}
		       
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	audio.audioService = (AudioService)((ServiceBinder)service).getService();
    	audio.bound = true;
    	
    	audio.updateSeekBar();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressIndicator.start();
		}		
		
		// Sync things up if we're already playing
		if (audio.playlist != null && audio.audioService != null) {
			
			Playlist newPlaylist = audio.audioService.getPlaylist();
			// A null or empty service playlist goes to the else branch, where the service receives
			// the activity's playlist.
			boolean isNewOrDifferent = newPlaylist == null || newPlaylist.size() == 0;
			
			if (isNewOrDifferent == false) {
				// A matching service playlist replaces the activity's playlist and the adapter is
				// repointed to it.
				isNewOrDifferent = audio.playlist.matches(newPlaylist);
				
				// If matches is false, neither side's playlist is replaced.
				if (isNewOrDifferent == true) {
					audio.playlist = newPlaylist;
					audio.audioService.updatePlaylist();
					audio.audioService.setAutoResume(false);
			    	PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
			    	
			    	if (adapter != null) {
			    		adapter.setPlaylist(newPlaylist);
			    	}
				}
			} else {
				// After the playlist is handed over, the same two calls as in the adopt branch
				// follow.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.setAutoResume(false);
			}
				
    		// A flagged refresh starts the first track, once.
    		if (audio.needsRefresh) {
	        	audio.playTrack(0);
	        	audio.needsRefresh = false;
    		}
		}
    	
    	// This runs even when the activity has no playlist, because it sits outside the sync
    	// block.
    	audio.updatePlaylistIndicator(audio.getPlaylistMode());
    	audio.updateRepeatIndicator(audio.getRepeatMode());
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
    	// audioService keeps its reference; only bound is reset.
    	audio.bound = false;
    }
}

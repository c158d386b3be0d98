package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and aligns the two playlists.
 */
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
    	
    	Audio85693.refreshState();

		// A paused service restores the paused UI, since no progress updates will run.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio85693.restorePausedState(audio);
		}		
		
		// Sync things up if we're already playing
		if (audio.playlist != null && audio.audioService != null) {
			
			Playlist newPlaylist = audio.audioService.getPlaylist();
			// If the service's playlist is missing or empty, it is given the activity's playlist
			// instead.
			boolean isNewOrDifferent = newPlaylist == null || newPlaylist.size() == 0;
			
			if (isNewOrDifferent == false) {
				// A different service playlist replaces the activity's playlist and the adapter is
				// repointed to it.
				isNewOrDifferent = audio.playlist.isDifferent(newPlaylist);
				
				if (isNewOrDifferent == true) {
					audio.playlist = newPlaylist;
					audio.audioService.reloadPlaylist();
					audio.audioService.setCurrentIndex(audio.getCurrentIndex());
					
					Audio85693.getCurrentIndex();
			    	PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
			    	
			    	if (adapter != null) {
			    		adapter.setPlaylist(newPlaylist);
			    	}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reloadPlaylist();
				audio.audioService.setCurrentIndex(audio.getCurrentIndex());			
			}
				
	    	Audio85693.getCurrentIndex();
    		// Cache and playlist state are only resynced when a refresh was flagged.
    		if (audio.needsRefresh) {
	        	Audio85693.syncCacheState(audio);
	        	Audio85693.syncPlaylistState(audio);
    		}
		}
    	
    	Audio85693.updateControls(audio);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	audio.bound = false;
    }
}

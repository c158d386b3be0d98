package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the playback service into the activity once bound and aligns the two playlists.
 */
final class PlaybackServiceConnection4 implements ServiceConnection {
	
	private final Audio85692 audio;

	PlaybackServiceConnection4(Audio85692 audio) {		
		this.audio = audio;
	}
		       
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	audio.audioService = (AudioService)((ServiceBinder)service).getService();
    	audio.bound = true;
    	
    	audio.updateSeekBar();
    	
    	Audio85692.refreshState();

		// A paused service needs its paused UI restored, since no progress updates will run.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio85692.restorePausedState(audio);
		}		
		
		// Sync things up if we're already playing
		if (audio.playlist != null && audio.audioService != null) {
			
			Playlist newPlaylist = audio.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by the activity's playlist in the
			// else branch.
			boolean isNewOrDifferent = newPlaylist == null || newPlaylist.size() == 0;
			
			if (isNewOrDifferent == false) {
				// When the service holds a different playlist, the activity adopts it and the
				// adapter is repointed to it.
				isNewOrDifferent = audio.playlist.isDifferent(newPlaylist);
				
				if (isNewOrDifferent == true) {
					audio.playlist = newPlaylist;
					audio.audioService.reloadPlaylist();
					audio.audioService.setCurrentIndex(Audio85692.getCurrentIndex());
					
					Audio85692.getCurrentIndex();
			    	PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
			    	
			    	if (adapter != null) {
			    		adapter.setPlaylist(newPlaylist);
			    	}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reloadPlaylist();
				audio.audioService.setCurrentIndex(Audio85692.getCurrentIndex());			
			}
				
	    	Audio85692.getCurrentIndex();
    		// Cache and playlist state are only resynced when a refresh was flagged.
    		if (audio.needsRefresh) {
	        	Audio85692.syncCacheState(audio);
	        	Audio85692.syncPlaylistState(audio);
    		}
		}
    	
    	Audio85692.updateControls(audio);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	audio.bound = false;
    }
}

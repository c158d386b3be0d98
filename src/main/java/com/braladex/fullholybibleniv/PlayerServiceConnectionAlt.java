package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
	
	final Audio85722 player;
	
	PlayerServiceConnectionAlt(Audio85722 player) {
		this.player = player;
	}

	/**
	 * Stores the service, syncs the UI, then makes the service and this screen share one playlist
	 * before pending work.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // Get the service
        player.audioService = (AudioService) binder.getService();
        player.serviceConnected = true;
        
        // Sync the UI with the player state
        player.updatePlayerUi();
        
    	// A paused service makes the time blink as soon as the connection comes up.
    	if (player.audioService.getState() == PlaybackState.Paused) {
    		player.startProgressTimer();
    	}

    	if (player.playlist != null && player.audioService != null) {
    		Playlist svcPlaylist = player.audioService.getPlaylist();
			// An empty or missing service playlist takes this screen's list.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				// Don't have a current list, so set the list and update it.
				player.audioService.setPlaylist(player.playlist); 
				player.audioService.updatePlaylist();
				player.audioService.setAutoResume(false);
			}
			else {
				// If the service holds the same playlist, the service's list wins and the adapter is
				// switched to it.
				if (player.playlist.matches(svcPlaylist)) {
					// The service holds the same playlist, so take it over and update it.
					player.playlist = svcPlaylist; 
					player.audioService.updatePlaylist();
					player.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlaylist);
					}
				}
			}
			
	    	// Handle any pending actions
	    	if (player.pendingListSync) {
	    		player.playTrack(0);
	    		player.pendingListSync = false;
	    	}
		}
    	
    	player.updateModeIndicators();
    }
    
	public final void onServiceDisconnected(ComponentName name) {
	    player.serviceConnected = false;
	}
}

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
        
        Audio85722.syncPlaybackState();
        
    	// A paused service is resumed as soon as the connection comes up.
    	if (player.audioService.getPlaybackState() == PlaybackState.Paused) {
    		Audio85722.resumePlayback(player);
    	}

    	if (player.playlist != null && player.audioService != null) {
    		Playlist svcPlaylist = player.audioService.getPlaylist();
			// An empty or missing service playlist takes this screen's list.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				// Don't have a current list, so set the list and reload the queue.
				player.audioService.setPlaylist(player.playlist); 
				player.audioService.reloadQueue();
				player.audioService.setPosition(Audio85722.getStartPosition());
			}
			else {
				// If the playlists differ, the service's list wins and the adapter is switched to
				// it.
				if (player.playlist.differsFrom(svcPlaylist)) {
					// The service holds a different playlist, so take it over and reload the queue.
					player.playlist = svcPlaylist; 
					player.audioService.reloadQueue();
					player.audioService.setPosition(Audio85722.getStartPosition());
					Audio85722.getStartPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcPlaylist);
					}
				}
			}
			
			Audio85722.getStartPosition();
			
	    	// Handle any pending actions
	    	if (player.pendingListSync) {
	    		Audio85722.restoreListState(player);
	    		Audio85722.resumePendingLoad(player);
	    	}
		}
    	
    	Audio85722.onBindingComplete(player);
    }
    
	public final void onServiceDisconnected(ComponentName name) {
	    player.serviceConnected = false;
	}
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

/**
 * On bind, it takes over the service's playlist when it holds the same items, and otherwise pushes
 * this screen's playlist to it.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	final Audio85730 el;
	PlaybackServiceConnection(Audio85730 enclosingLocal) {this.el = enclosingLocal;}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		el.audioService = (AudioService) ((ServiceBinder) service).getService();
    	el.serviceBound = true;
    	// Get current position of already playing file
    	el.updateSeekBar();
    	Audio85730.traceState();
    	// Get the current playing item and set pause indicator
    	PlaybackState state = el.audioService.getState();
    	if (state == PlaybackState.Paused){
    		el.showPauseIndicator();
    	}
    	Playlist audio_plist;
    	if (el.playlist != null && el.audioService != null) {
    		audio_plist = el.audioService.getPlaylist();
    		// An empty or missing service playlist counts as having none, so the local one
    		// replaces it.
    		if (audio_plist != null && audio_plist.size() != 0) {
    			if (el.playlist.hasSameItems(audio_plist)) {
    				// The service's instance is adopted so both sides share one object, and the
    				// adapter is pointed at it too.
    				el.playlist = audio_plist;
    				el.audioService.updatePlaylist();
    				el.audioService.setCurrentIndex(Audio85730.getLastItemIndex());
    				Audio85730.getLastItemIndex();
        			final ListAdapter adapter = el.getListAdapter();
        			if (adapter != null) {
        				PlaylistAdapter paudioAdapter = (PlaylistAdapter) adapter;
        				paudioAdapter.setPlaylist(audio_plist);
        			}
    			}
    		} else {
        		//set player playlist
    			el.audioService.setPlaylist(el.playlist);
    			el.audioService.updatePlaylist();
				el.audioService.setCurrentIndex(Audio85730.getLastItemIndex());
    		}
    		Audio85730.getLastItemIndex();
    		// A list refresh deferred until the service arrived is done now.
    		if (el.pendingListRefresh) {
    			el.setupListAdapter();
    			el.invalidateViews();
    		}
    	}
    	el.sendAudioThreadCmd();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	// Only the bound flag is cleared; audioService keeps the last reference.
    	el.serviceBound = false;
	}
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

/**
 * On bind, it shares one playlist object with the service when the items match, and otherwise
 * hands the service this playlist.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio85732 el;
	PlaybackServiceConnection2(Audio85732 enclosingLocal) { this.el = enclosingLocal; }
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		el.audioService = (AudioService) ((ServiceBinder) service).getService();
    	el.serviceBound = true;
    	// Get current position of already playing file
    	el.updateSeekBar();
    	Audio85732.traceState();
    	// Get the current playing item and set pause indicator
    	PlaybackState state = el.audioService.getState();
    	if (state == PlaybackState.Paused){
    		el.showPauseIndicator();
    	}
    	Playlist audio_plist;
    	if (el.playlist != null && el.audioService != null) {
    		audio_plist = el.audioService.getPlaylist();
    		// A null or empty service playlist is replaced by the local one.
    		if (audio_plist != null && audio_plist.size() != 0) {
    			if (el.playlist.hasSameItems(audio_plist)) {
    				el.playlist = audio_plist;
    				el.audioService.updatePlaylist();
    				el.audioService.setCurrentIndex(Audio85732.getLastItemIndex());
    				Audio85732.getLastItemIndex();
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
				el.audioService.setCurrentIndex(Audio85732.getLastItemIndex());
    		}
    		Audio85732.getLastItemIndex();
    		// A list refresh put off until the service connected is done here.
    		if (el.pendingListRefresh) {
    			el.setupListAdapter();
    			el.invalidateViews();
    		}
    	}
    	el.sendAudioThreadCmd();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	el.serviceBound = false;
	}
}

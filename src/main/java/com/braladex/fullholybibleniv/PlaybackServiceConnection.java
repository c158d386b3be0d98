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
		el.mAudio = (AudioService) ((ServiceBinder) service).getService();
    	el.mServiceBound = true;
    	// Get current position of already playing file
    	el.updateSeekBar();
    	// Get the current playing item and set pause indicator
    	PlaybackState state = el.mAudio.getState();
    	if (state == PlaybackState.Paused){
    		el.startTimeBlink();
    	}
    	Playlist audio_plist;
    	if (el.mPlaylist != null && el.mAudio != null) {
    		audio_plist = el.mAudio.getPlaylist();
    		// An empty or missing service playlist counts as having none, so the local one
    		// replaces it.
    		if (audio_plist != null && audio_plist.size() != 0) {
    			if (el.mPlaylist.matches(audio_plist)) {
    				// The service's instance is adopted so both sides share one object, and the
    				// adapter is pointed at it too.
    				el.mPlaylist = audio_plist;
    				el.mAudio.updatePlaylist();
    				el.mAudio.setAutoResume(false);
        			final ListAdapter adapter = el.getListAdapter();
        			if (adapter != null) {
        				PlaylistAdapter paudioAdapter = (PlaylistAdapter) adapter;
        				paudioAdapter.setPlaylist(audio_plist);
        			}
    			}
    		} else {
        		//set player playlist
    			el.mAudio.setPlaylist(el.mPlaylist);
    			el.mAudio.updatePlaylist();
				el.mAudio.setAutoResume(false);
    		}
    		// A list refresh deferred until the service arrived is done now.
    		if (el.mPendingListRefresh) {
    			el.playTrack(0);
    			el.mPendingListRefresh = false;
    		}
    	}
    	el.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	// Only the bound flag is cleared; mAudio keeps the last reference.
    	el.mServiceBound = false;
	}
}

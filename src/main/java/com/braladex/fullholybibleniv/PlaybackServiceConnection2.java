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
    		// A null or empty service playlist is replaced by the local one.
    		if (audio_plist != null && audio_plist.size() != 0) {
    			if (el.mPlaylist.matches(audio_plist)) {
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
    		// A list refresh put off until the service connected is done here.
    		if (el.mPendingListRefresh) {
    			el.playTrack(0);
    			el.mPendingListRefresh = false;
    		}
    	}
    	el.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	el.mServiceBound = false;
	}
}

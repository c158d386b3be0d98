/*
 * Ties Audio85732 to the playback service. On connect it records the service and bound flag,
 * updates the seek bar, starts the time blink when paused, and merges playlists. A matching
 * non-empty service playlist becomes the activity's and the adapter's, while an empty or missing
 * one is replaced by the activity's playlist. Then any pending refresh plays track 0, and
 * updateIndicators runs whether or not a playlist exists.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio85732 activity;
	PlaybackServiceConnection2(Audio85732 activity) { this.activity = activity; }
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.mAudio = (AudioService) ((ServiceBinder) service).getService();
    	activity.mServiceBound = true;
    	// Get current position of already playing file
    	activity.updateSeekBar();
    	// Get the current playing item and set pause indicator
    	PlaybackState state = activity.mAudio.getState();
    	if (state == PlaybackState.Paused){
    		activity.startTimeBlink();
    	}
    	Playlist servicePlaylist;
    	if (activity.mPlaylist != null && activity.mAudio != null) {
    		servicePlaylist = activity.mAudio.getPlaylist();
    		if (servicePlaylist != null && servicePlaylist.size() != 0) {
    			// When the service holds a different non-empty playlist, neither side is changed.
    			if (activity.mPlaylist.matches(servicePlaylist)) {
    				activity.mPlaylist = servicePlaylist;
    				activity.mAudio.updatePlaylist();
    				activity.mAudio.setAutoResume(false);
        			final ListAdapter adapter = activity.getListAdapter();
        			if (adapter != null) {
        				// Throws ClassCastException if the adapter is not a PlaylistAdapter.
        				PlaylistAdapter paudioAdapter = (PlaylistAdapter) adapter;
        				paudioAdapter.setPlaylist(servicePlaylist);
        			}
    			}
    		} else {
        		//set player playlist
    			activity.mAudio.setPlaylist(activity.mPlaylist);
    			activity.mAudio.updatePlaylist();
				activity.mAudio.setAutoResume(false);
    		}
    		// Reset after playTrack, so the pending start happens only once.
    		if (activity.mPendingListRefresh) {
    			activity.playTrack(0);
    			activity.mPendingListRefresh = false;
    		}
    	}
    	activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	// mAudio is not cleared here and still points at the last service.
    	activity.mServiceBound = false;
	}
}

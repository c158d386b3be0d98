/*
 * Connects Audio85730 to the playback service and syncs both sides on connect. It stores the
 * service, refreshes the seek bar, and starts the time blink if playback is paused. It then
 * reconciles playlists: a non-empty service playlist that matches replaces the activity's copy and
 * is handed to the list adapter, while an empty or absent one is given the activity's playlist. A
 * pending refresh then starts track 0, and the indicators are updated last in every case.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio85730 activity;
	PlaybackServiceConnection(Audio85730 activity) {this.activity = activity;}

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
    			// A non-empty service playlist that does not match is left as it is, and the
    			// activity keeps its own list.
    			if (activity.mPlaylist.matches(servicePlaylist)) {
    				activity.mPlaylist = servicePlaylist;
    				activity.mAudio.updatePlaylist();
    				activity.mAudio.setAutoResume(false);
        			final ListAdapter adapter = activity.getListAdapter();
        			if (adapter != null) {
        				// The list adapter must be a PlaylistAdapter, or the cast throws.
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
    		// Cleared after playTrack, so each request starts playback once.
    		if (activity.mPendingListRefresh) {
    			activity.playTrack(0);
    			activity.mPendingListRefresh = false;
    		}
    	}
    	activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
    	// Only the bound flag is cleared; mAudio keeps the last reference.
    	activity.mServiceBound = false;
	}
}

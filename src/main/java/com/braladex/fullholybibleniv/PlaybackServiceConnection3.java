/*
 * Runs when the playback service binds. It stores the service, refreshes the seek bar, and then
 * reconciles the activity's playlist with the service's. An empty service takes the activity's
 * list, and a matching service list replaces the activity's list.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackServiceConnection3 implements ServiceConnection {
    
    private final Audio85741 activity;
    
    PlaybackServiceConnection3(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        // progressIndicator is started here only when the bound service is paused; no other state
        // starts it in this method.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressIndicator.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist and does not resume
            // on its own.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.matches(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // initialLoad is cleared after playTrack(0), so a later reconnect does not restart
            // from the first track. It is only checked when the activity has a playlist.
            if (activity.initialLoad) {
                activity.playTrack(0);
                activity.initialLoad = false;
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;

    }
}

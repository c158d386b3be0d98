package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Adopts the bound playback service and makes its playlist agree with the activity's own list.
 */
class PlaybackServiceConnection22 implements ServiceConnection {
    
    private final Audio85742 activity;
    
    PlaybackServiceConnection22(Audio85742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio85742.refreshStatus();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio85742.onPausedOnConnect(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist and the saved play
            // order.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setPlayOrder(Audio85742.getSavedPlayOrder());
            } else if (activity.playlist.hasSameTracks(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.reloadPlaylist();
                activity.audioService.setPlayOrder(Audio85742.getSavedPlayOrder());
                Audio85742.getSavedPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio85742.getSavedPlayOrder();
            // Auto-play, when pending, runs only after the playlists have been reconciled, so it
            // starts on the agreed list.
            if (activity.pendingAutoPlay) {
                Audio85742.restoreListPosition(activity);
                Audio85742.startPlayback(activity);
            }
        }
        Audio85742.onConnectionFinished(activity);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}

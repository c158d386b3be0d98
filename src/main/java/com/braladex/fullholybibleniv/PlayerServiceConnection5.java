package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio player service; on connect it syncs the playlist
 * between the activity and the service and updates the player UI.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
    final Audio85739 activity;

    PlayerServiceConnection5(Audio85739 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder whose service is an AudioService; another binder
        // would throw a ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();

        // A paused player's time starts blinking as soon as the connection is made.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio85739.startLoadingIndicator(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // A service with no or an empty playlist takes the activity's; otherwise a differing
            // matching service list replaces the activity's and the adapter is pointed at it.
            boolean needsSync = serviceList == null || serviceList.size() == 0;
            if (needsSync) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(Audio85739.isCacheTraceOn());
            } else if (activity.playlist.matches(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(Audio85739.isCacheTraceOn());
                PlaylistAdapter refreshed = (PlaylistAdapter) activity.getListAdapter();
                if (refreshed != null) {
                    refreshed.setPlaylist(serviceList);
                }
            }

            // The first track is played, once, only when the flag asks for it, after the list has
            // been synced.
            if (activity.needsSelectionRestore) {
                Audio85739.playFirstTrack(activity);
                Audio85739.clearSelectionRestore(activity);
            }
        }

        // Called whether or not a playlist was present.
        Audio85739.refreshModeIndicators(activity);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps the disconnected reference.
        activity.serviceConnected = false;
    }
}

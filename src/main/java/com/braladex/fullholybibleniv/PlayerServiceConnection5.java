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
        activity.updatePlaybackUi();

        // A paused player is resumed as soon as the connection is made.
        if (activity.audioService.getPlayState() == PlaybackState.Paused) {
            activity.resumeFromPaused();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // A service with no or an empty playlist takes the activity's; otherwise a differing
            // service list replaces the activity's and the adapter is pointed at it.
            boolean needsSync = serviceList == null || serviceList.size() == 0;
            if (needsSync) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.getSavedPosition());
            } else if (activity.playlist.differsFrom(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.getSavedPosition());
                activity.getSavedPosition();
                PlaylistAdapter refreshed = (PlaylistAdapter) activity.getListAdapter();
                if (refreshed != null) {
                    refreshed.setPlaylist(serviceList);
                }
            }

            activity.getSavedPosition();
            // Selection and scroll are restored only when the flag asks for it, after the list has
            // been synced.
            if (activity.needsSelectionRestore) {
                activity.restoreListSelection();
                activity.restoreListScroll();
            }
        }

        // Called whether or not a playlist was present.
        activity.syncPlayerState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps the disconnected reference.
        activity.serviceConnected = false;
    }
}

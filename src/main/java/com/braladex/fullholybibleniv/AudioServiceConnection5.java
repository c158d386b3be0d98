package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection connecting to audio service. */
final class AudioServiceConnection5 implements ServiceConnection {

    final Audio85733 activity;
    AudioServiceConnection5(Audio85733 act) { activity = act; }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.audioServiceBound = true;

        activity.syncWithService();

        activity.refreshControls();

        // On a new connection, a player that is already paused makes the activity pause its
        // controls and tracking as well.
        if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            activity.pausePlaybackAndTracking();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // If the service already holds a matching list, the activity takes the service's
                // instance and points the adapter at it. This keeps both sharing one object.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refreshPlaylist();

                    activity.audioService.setListState(activity.updateListState());

                    // This updateListState call and the one on line 468 recompute the state
                    // without passing it on.
                    activity.updateListState();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();

                activity.audioService.setListState(activity.updateListState());
            }

            activity.updateListState();

            // A download queued before the service connected starts now and is then cleared, so it
            // runs only once.
            if (activity.pendingDownload) {
                activity.startPendingDownload();
                activity.clearPendingDownload();
            }
        }

        activity.updatePlayerViews();
    }

    public void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }
}

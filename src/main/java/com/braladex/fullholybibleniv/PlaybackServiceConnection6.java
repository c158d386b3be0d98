/*
 * Wires the activity to the playback service once it binds: stores the service, marks it bound,
 * syncs the seek bar, and starts the progress indicator if playback is paused. It then reconciles
 * playlists and plays track 0 if a refresh was requested. The shuffle and repeat indicators are
 * refreshed last, whether or not a playlist exists. Disconnection only clears serviceBound.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {

    PlaybackServiceConnection6(final Audio85706 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder iservice) {
        activity.audioService = (AudioService)((ServiceBinder)iservice).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressIndicator.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist pl = activity.audioService.getPlaylist();
            // A service with a non-empty playlist that matches ours wins: ours is replaced
            // by it. An empty service playlist gets ours instead.
            if (pl != null && pl.size() != 0) {
                // A non-empty service playlist that does not match ours leaves both lists and the
                // adapter untouched.
                if (activity.playlist.matches(pl)) {
                    activity.playlist = pl;
                    activity.audioService.updatePlaylist();
                    activity.audioService.setAutoResume(false);
                    // update content view for the different playlist
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(pl);
                    }
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
            }

            // The flag is cleared only after playTrack(0) and only when the activity has a
            // playlist; otherwise it stays set.
            if (activity.needsListRefresh) {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }

    private final Audio85706 activity;
}

/*
 * Links the activity to the audio service. On connect it stores the service, syncs the seek bar
 * and blink state, reconciles the activity's playlist with the service's, may start the first
 * track, and refreshes the indicators. On disconnect only serviceConnected changes.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection18 implements ServiceConnection {
    final Audio85715 activity;

    AudioServiceConnection18(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to ServiceBinder and its service to AudioService; any other binder
        // throws ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        // A service already paused when the bind completes starts the time blink at once.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio85715.startBlinking(this.activity);
        }
        // Reconciling is skipped when the activity has no playlist.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service playlist is given this activity's playlist; a matching one
            // replaces the activity's own and the list adapter's.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setAutoResume(false);
            } else if (this.activity.playlist.matches(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // The first track is played only when needsListRefresh is set.
            if (this.activity.needsListRefresh) {
                Audio85715.playFirstTrack(this.activity);
                Audio85715.clearNeedsListRefresh(this.activity);
            }
        }
        // Indicators update on every connect, whether or not a playlist was reconciled.
        Audio85715.updateIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its last reference; only the flag is cleared.
        this.activity.serviceConnected = false;
    }
}

/*
 * Connects Audio85726 to the audio service. Once connected it stores the service, refreshes the
 * seek bar, starts the time blink if paused and reconciles the two playlists. If the service has
 * no playlist or an empty one, it takes the screen's. If it holds a matching one, the screen
 * adopts the service's instance so both share one object, and the list adapter shows it. A pending
 * refresh then starts the first track, and the mode indicators are redrawn last in every case.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
    final Audio85726 player;
    
    AudioServiceConnection22(final Audio85726 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceBound = true;
        this.player.setSeekBarState();
        // Blinking starts only in the Paused state; a playing or stopped service leaves the label
        // steady.
        if ((this.player.audioService.getState() == PlaybackState.Paused)) {
            Audio85726.startBlinking(this.player);
        }
        // The labelled block lets the null checks jump straight to the indicator update while
        // skipping every playlist step.
        syncPlaylist: {
            if (this.player.playlist == null || this.player.audioService == null) {
                break syncPlaylist;
            }
            final Playlist servicePlaylist = this.player.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(Audio85726.isTrackingCache());
            }
            else if (this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(Audio85726.isTrackingCache());
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.player.refreshPending) {
                Audio85726.playFirstTrack(this.player);
                Audio85726.clearRefreshPending(this.player);
            }
        }
        Audio85726.updateIndicators(this.player);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.player.serviceBound = false;
    }
}

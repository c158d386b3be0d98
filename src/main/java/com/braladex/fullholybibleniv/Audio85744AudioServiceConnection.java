/*
 * Binds the player screen to the playback service. On connect it stores the service, refreshes the
 * seek bar and starts the progress ticker if playback is paused. It then reconciles playlists: an
 * empty service gets the screen's playlist, while a matching service playlist replaces the
 * screen's, and in both cases auto-resume is turned off. A pending selection restore then plays
 * the first track.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85744AudioServiceConnection implements ServiceConnection {

    final Audio85744 player;

    Audio85744AudioServiceConnection(Audio85744 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        if(this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.startProgressTicker();
        }

        if((this.player.playlist != null) && (this.player.audioService != null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(false);
            }
            else if(this.player.playlist.matches(servicePlaylist)) {
                // The screen adopts the service's instance, and the adapter is pointed at it, so
                // both work on one playlist object.
                this.player.playlist = servicePlaylist;
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // The flag is only consumed when the screen has a playlist; otherwise it stays set for
            // a later connection.
            if(this.player.pendingSelectionRestore) {
                this.player.playTrack(0);
                this.player.pendingSelectionRestore = false;
            }
        }

        this.player.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService field keeps its last reference.
        this.player.serviceBound = false;
    }
}

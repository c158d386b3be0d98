package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this player screen to the audio service and brings the two playlists into agreement once
 * connected.
 */
final class AudioServiceConnection3 implements ServiceConnection {
    final Audio85725 player;
    
    AudioServiceConnection3(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceConnected = true;
        this.player.updateSeekBar();
        Audio85725.access$4000();
        // A service that is already paused gets its paused state mirrored on this screen.
        if ((this.player.audioService.getState() == PlayerState.Paused)) {
            Audio85725.access$6800(this.player);
        }
        syncPlaylist: {
            // Without a local playlist or a service there is nothing to sync, though the call
            // after the block still runs.
            if (this.player.playlist == null || this.player.audioService == null) {
                break syncPlaylist;
            }
            final Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An empty service takes over the local playlist together with the playback options.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.notifyPlaylistChanged();
                this.player.audioService.setPlaybackOptions(Audio85725.access$4800());
            }
            else if (this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.notifyPlaylistChanged();
                this.player.audioService.setPlaybackOptions(Audio85725.access$4800());
                Audio85725.access$4800();
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio85725.access$4800();
            // A sync requested before the service was bound runs here, once the service is
            // available.
            if (this.player.pendingPlaybackSync) {
                Audio85725.access$7600(this.player);
                Audio85725.access$7700(this.player);
            }
        }
        Audio85725.access$7100(this.player);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.player.serviceConnected = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding to the player service: stores it, refreshes the seek bar and reconciles playlists.
 */
final class PlayerServiceConnection8
implements ServiceConnection {
    final Audio85697 audio;
    PlayerServiceConnection8(Audio85697 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        Audio85697.access$4000();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85697.access$6800(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist takes this activity's list.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlaylistPosition(Audio85697.access$4800());
            } else if (this.audio.playlist.differsFrom(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.refresh();
                this.audio.audioService.setPlaylistPosition(Audio85697.access$4800());
                Audio85697.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio85697.access$4800();
            // A pending list refresh waits for the connection, since the cache pass needs the
            // service.
            if (this.audio.needsListRefresh) {
                Audio85697.access$7600(this.audio);
                Audio85697.access$7700(this.audio);
            }
        }
        Audio85697.access$7100(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the stale service reference stays.
        this.audio.serviceConnected = false;
    }
}

/*
 * Wires audio to the playback service once it is bound. It stores the service, refreshes the seek
 * bar and the blink state, then reconciles the two playlists and updates the indicators. An empty
 * service playlist takes audio's playlist; a matching one replaces audio's copy so both sides
 * share the service's object. Disconnect only clears serviceConnected.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8
implements ServiceConnection {
    final Audio85697 audio;
    PlayerServiceConnection8(Audio85697 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A service that is already paused starts the current-time blink at once.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85697.startBlinking(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A null or zero-size playlist in the service takes audio's list, and auto-resume is
            // turned off.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
            } else if (this.audio.playlist.matches(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // A pending needsListRefresh plays the first track and is then cleared, in either
            // playlist case, but only when audio has a playlist.
            if (this.audio.needsListRefresh) {
                Audio85697.playFirstTrack(this.audio);
                Audio85697.clearNeedsListRefresh(this.audio);
            }
        }
        Audio85697.updateIndicators(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceConnected = false;
    }
}

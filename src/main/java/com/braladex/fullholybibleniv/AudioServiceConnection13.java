package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service that syncs the shown playlist with the service's playlist.
 */
final class AudioServiceConnection13
implements ServiceConnection {
    final Audio85686 audio;

    AudioServiceConnection13(Audio85686 audio85686) {
        this.audio = audio85686;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        Audio85686.expandPlaylist();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85686.resumePlayback(this.audio);
        }
        // A non-empty service playlist that differs replaces the local one; an empty one is filled
        // from the local playlist instead.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (this.audio.playlist.isDifferentFrom(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.reload();
                    this.audio.audioService.seekToPosition(Audio85686.getSelectedPosition());
                    Audio85686.getSelectedPosition();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.updatePlaylist(playlist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reload();
                this.audio.audioService.seekToPosition(Audio85686.getSelectedPosition());
            }
            Audio85686.getSelectedPosition();
            // Pending playback is applied only after the service holds the right playlist.
            if (this.audio.pendingPlayback) {
                Audio85686.applyPendingPlayback(this.audio);
                Audio85686.startPendingPlayback(this.audio);
            }
        }
        Audio85686.refreshPlayerUi(this.audio);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceConnected = false;
    }
}

/*
 * Connects the audio screen to the audio service. When the service binds, the connection stores
 * it, refreshes the seek bar and reconciles playlists. If the service already holds a non-empty
 * playlist that matches the screen's, the screen adopts the service's instance. If the service
 * holds none, it is given the screen's playlist. A playback request made before binding then
 * starts at track 0, and the shuffle and repeat indicators are read back from the now-available
 * service.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection13
implements ServiceConnection {
    final Audio85686 audio;

    AudioServiceConnection13(Audio85686 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // The progress controller is started only when the service reports Paused.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressController.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left alone and the screen's
                // own list is kept. Any pending playback still starts at track 0.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.updatePlaylist();
                    this.audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        // The adapter is pointed at the service's list so rows reflect the shared
                        // instance.
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
            }
            // The flag is cleared after playTrack so the request runs once per bind.
            if (this.audio.pendingPlayback) {
                this.audio.playTrack(0);
                this.audio.pendingPlayback = false;
            }
        }
        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceConnected = false;
    }
}

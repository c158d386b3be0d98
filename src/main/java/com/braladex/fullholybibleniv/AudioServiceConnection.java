/*
 * Receives the audio service binding for the player activity. It stores the service, marks the
 * activity connected, refreshes the UI, and then reconciles the activity's playlist with the
 * service's. A non-empty service playlist that matches is adopted by the activity; an empty or
 * missing one is replaced by the activity's. Disconnecting only clears the connected flag.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback for AudioService
 */
final class AudioServiceConnection implements ServiceConnection {

    final Audio85720 audio;

    AudioServiceConnection(final Audio85720 audioIn) {
        this.audio = audioIn;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updatePlayerUi();
        // Progress updates are restarted for a paused track so the seek bar reflects the paused
        // position on reconnect.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startProgressTimer();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // On a match the activity switches to the service's instance and the adapter gets
                // the same object, so both sides share one playlist. A non-matching, non-empty
                // service playlist is left as is.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.updatePlaylist();
                    this.audio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
            }
            // A deferred request to start playback begins at track 0 once the service exists, and
            // the flag is cleared so it happens only once.
            if (this.audio.pendingListSync) {
                this.audio.playTrack(0);
                this.audio.pendingListSync = false;
            }
        }
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The audioService reference is kept; only the flag records the loss.
        this.audio.serviceConnected = false;
    }
}

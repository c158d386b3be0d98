/*
 * On binding, stores the audio service on the Audio85740 screen, marks it bound, refreshes the
 * playback UI and starts the time blink if playback is paused. It then reconciles playlists: a
 * non-empty service playlist that matches the screen's replaces the screen's instance, and a
 * service with no playlist receives the screen's. A pending auto-play starts track 0, and the mode
 * indicators are updated last. Disconnect only clears the bound flag.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
    final Audio85740 audio;

    AudioServiceConnection7(Audio85740 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updatePlaybackUi();
        // A paused service starts the time blinking right after binding.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85740.startTimeBlink(this.audio);
        }
        // Reconciling needs both a screen playlist and a service. Without them, the steps down to
        // the mode indicator update are skipped.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            boolean serviceHasPlaylist = playlist != null && playlist.size() != 0;
            if (serviceHasPlaylist) {
                // Adopt the service's playlist when it matches the one shown here.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.updatePlaylist();
                    AudioService audioService = this.audio.audioService;
                    // In both branches auto-resume follows isCacheEventHandlingEnabled, and
                    // updatePlaylist runs first.
                    audioService.setAutoResume(Audio85740.isCacheEventHandlingEnabled());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                AudioService audioService = this.audio.audioService;
                audioService.setAutoResume(Audio85740.isCacheEventHandlingEnabled());
            }
            // The flag is cleared after playTrack(0), so a later reconnect does not start playback
            // again.
            if (this.audio.pendingAutoPlay) {
                this.audio.playTrack(0);
                this.audio.pendingAutoPlay = false;
            }
        }
        Audio85740.updateModeIndicators(this.audio);

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

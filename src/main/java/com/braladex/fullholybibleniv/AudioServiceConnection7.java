package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, this stores the service and reconciles playlists: a matching service playlist replaces
 * the local one, and an empty one receives the local playlist.
 */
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
        Audio85740.access$4000();
        // A paused service gets access$6800 right after binding.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85740.access$6800(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A null service playlist counts the same as an empty one.
            boolean serviceHasPlaylist = playlist != null && playlist.size() != 0;
            if (serviceHasPlaylist) {
                // Adopt the service's playlist when it matches the one shown here.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.prepare();
                    AudioService audioService = this.audio.audioService;
                    audioService.setPlayMode(Audio85740.access$4800());
                    Audio85740.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.prepare();
                AudioService audioService = this.audio.audioService;
                audioService.setPlayMode(Audio85740.access$4800());
            }
            Audio85740.access$4800();
            // Deferred auto-play runs only after the playlist has been handed over.
            if (this.audio.pendingAutoPlay) {
                Audio85740.access$7600(this.audio);
                Audio85740.access$7700(this.audio);
            }
        }
        Audio85740.access$7100(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

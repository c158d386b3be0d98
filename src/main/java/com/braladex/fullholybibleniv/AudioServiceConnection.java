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
        // The binder is expected to be a ServiceBinder; any other binder throws ClassCastException
        // here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.audioServiceBound = true;
        this.audio.onPlaybackServiceBound();
        Audio85720.refreshControls();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio85720.resumePlayback(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // A service already holding a matching playlist wins and is adopted, so the list shows
            // the live instance; an empty service receives this activity's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.prepare();
                    this.audio.audioService.setCurrentIndex(Audio85720.getCurrentIndex());
                    Audio85720.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.prepare();
                this.audio.audioService.setCurrentIndex(Audio85720.getCurrentIndex());
            }
            Audio85720.getCurrentIndex();
            // Playback requested before the bind finished is started only now that the service
            // exists.
            if (this.audio.hasPendingPlayback) {
                Audio85720.playPendingTrack(this.audio);
                Audio85720.resumePendingState(this.audio);
            }
        }
        Audio85720.finishConnect(this.audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.audio.audioServiceBound = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and settles which playlist both of them use.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final PlaylistActivity audio;

    AudioServiceConnection6(PlaylistActivity audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be a ServiceBinder holding an AudioService; any other kind
        // throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        PlaylistActivity.refreshStatus();

        // A paused service is handled before the playlists are compared.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            PlaylistActivity.handlePausedState(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlaybackMode(PlaylistActivity.playbackMode());
            } else if (audio.playlist.hasSameTracks(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlaybackMode(PlaylistActivity.playbackMode());
                PlaylistActivity.playbackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            PlaylistActivity.playbackMode();

            // Playlist and cache sync run only when a sync was requested, after the playlists are
            // settled.
            if (audio.needsSync) {
                PlaylistActivity.syncPlaylist(audio);
                PlaylistActivity.syncCache(audio);
            }
        }
        PlaylistActivity.updateAfterConnect(audio);
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection18 implements ServiceConnection {
    final Audio85715 activity;

    AudioServiceConnection18(Audio85715 audio85715) {
        this.activity = audio85715;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException
        // here.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.audioServiceBound = true;
        this.activity.onAudioServiceBound();
        Audio85715.getLogTag();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio85715.showPausedState(this.activity);
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service playlist is given this activity's playlist; a different one
            // replaces the activity's own and the list adapter.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.load();
                this.activity.audioService.setPlayOrder(Audio85715.getPlayOrder());
            } else if (this.activity.playlist.isDifferent(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.load();
                this.activity.audioService.setPlayOrder(Audio85715.getPlayOrder());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.updatePlaylist(playlist);
                }
            }
            Audio85715.getPlayOrder();
            // Saved position and selection are restored only when resumeOnConnect is set.
            if (this.activity.resumeOnConnect) {
                Audio85715.restorePlaybackPosition(this.activity);
                Audio85715.restoreSelection(this.activity);
            }
        }
        // Controls are refreshed on every connect, including when no playlist exists.
        Audio85715.updatePlaybackControls(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its old reference.
        this.activity.audioServiceBound = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and aligns its playlist with the activity's.
 */
final class PlayerServiceConnection12
implements ServiceConnection {
    final Audio85718 audio;

    PlayerServiceConnection12(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio85718.refreshUi();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.syncPausedState();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            int savedPosition;
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // An empty service list takes the activity's playlist and the saved position.
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reloadPlaylist();
                savedPosition = Audio85718.getSavedPosition();
                this.audio.audioService.setPlaylistPosition(savedPosition);
            } else if (this.audio.playlist.isDifferent(serviceList)) {
                this.audio.playlist = serviceList;
                this.audio.audioService.reloadPlaylist();
                savedPosition = Audio85718.getSavedPosition();
                this.audio.audioService.setPlaylistPosition(savedPosition);
                savedPosition = Audio85718.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            savedPosition = Audio85718.getSavedPosition();
            // Restoring state and loading the saved playlist run only when a bind is pending.
            if (this.audio.playlistNeedsBind) {
                this.audio.restorePlaybackState();
                this.audio.loadSavedPlaylist();
            }
        }
        // Runs on every connect, even with no playlist.
        this.audio.finishServiceConnect();
    }

    /**
     * Only the flag is cleared; audioService keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
    }
}

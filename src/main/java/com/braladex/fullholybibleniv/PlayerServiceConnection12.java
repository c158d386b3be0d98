/*
 * Links Audio85718 to the playback service once bound: it stores the service, sets serviceBound,
 * refreshes the seek bar, and reconciles the screen's playlist with the service's before
 * refreshing the shuffle and repeat indicators. Disconnect only clears serviceBound.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection12
implements ServiceConnection {
    final Audio85718 audio;

    PlayerServiceConnection12(Audio85718 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused service starts the progress indicator right away.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressIndicator.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // An empty service receives the screen's playlist with auto-resume turned off; a
            // non-empty one is adopted only when it matches.
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
            } else if (this.audio.playlist.matches(serviceList)) {
                this.audio.playlist = serviceList;
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Track 0 starts only when a selection is pending, and only once.
            if (this.audio.pendingSelection) {
                this.audio.playFirstTrack();
                this.audio.pendingSelection = false;
            }
        }
        // The indicators are refreshed on every connect, even when the screen has no playlist.
        this.audio.updateShuffleIndicator(this.audio.getPlayOrder());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
    }
}

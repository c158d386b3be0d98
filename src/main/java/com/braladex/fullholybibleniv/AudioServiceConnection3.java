/*
 * Connects Audio85725 to the audio service. On connect it keeps the service, refreshes the seek
 * bar, starts the time blink when paused and syncs playlists. An empty service playlist is
 * replaced by the screen's. A matching one becomes the screen's own playlist and is given to the
 * adapter. A pending sync then plays track 0 and clears the flag, and the mode indicators are
 * updated in every case.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio85725 player;
    
    AudioServiceConnection3(final Audio85725 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceConnected = true;
        this.player.updateSeekBar();
        if ((this.player.audioService.getState() == PlaybackState.Paused)) {
            this.player.startTimeBlink();
        }
        syncPlaylist: {
            if (this.player.playlist == null || this.player.audioService == null) {
                break syncPlaylist;
            }
            final Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // Both sync branches switch auto-resume off here instead of reading a cache setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(false);
            }
            else if (this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.updatePlaylist();
                this.player.audioService.setAutoResume(false);
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The flag is cleared right after playing, so one connection starts track 0 at most
            // once.
            if (this.player.pendingPlaybackSync) {
                this.player.playTrackAt(0);
                this.player.pendingPlaybackSync = false;
            }
        }
        this.player.updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.player.serviceConnected = false;
    }
}

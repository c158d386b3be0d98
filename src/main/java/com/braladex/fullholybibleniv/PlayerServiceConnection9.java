package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* package private */ // class PlayerServiceConnection9
final class PlayerServiceConnection9
    implements ServiceConnection
{
    final Audio85703 audio;

    PlayerServiceConnection9(final Audio85703 audio)
    {
        super();
        this.audio = audio;
    }

    // ServiceConnection
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder boundService)
    {
        this.audio.audioService = (AudioService) ((ServiceBinder) boundService).getService();
        this.audio.serviceConnected = true;
        this.audio.syncSeekBar();

        // A service that was left paused starts the time blinking right away, so the screen
        // matches it.
        if (this.audio.audioService.getState() == PlaybackState.Paused)
        {
            Audio85703.showLoadingIndicator(this.audio);
        }

        if (this.audio.playlist != null)
        {
            if (this.audio.audioService != null)
            {
                final Playlist shared = this.audio.audioService.getPlaylist();
                // A non-empty service playlist that matches replaces the local one, and the
                // adapter is pointed at it too.
                if (shared != null && shared.size() != 0)
                {
                    // A service playlist that does not match is kept, and the local one is not pushed
                    // back.
                    if (this.audio.playlist.matches(shared))
                    {
                        this.audio.playlist = shared;
                        this.audio.audioService.updatePlaylist();
                        this.audio.audioService.setAutoResume(false);
                        final PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.setPlaylist(shared);
                        }
                    }
                }
                else
                {
                    // the service has no playlist yet, so hand it ours
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.updatePlaylist();
                    this.audio.audioService.setAutoResume(false);
                }
                // Playback that was held back until the service connected starts now.
                if (this.audio.playlistSyncPending)
                {
                    this.audio.playTrackAt(0);
                    this.audio.playlistSyncPending = false;
                }
            }
        }

        // Runs on every connect, including when no local playlist exists.
        Audio85703.updateModeIndicators(this.audio);
    }

    // ServiceConnection
    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        this.audio.serviceConnected = false;
    }
}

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

        Audio85703.access$4000();
        // A service that was left paused gets access$6800 applied right away, so the screen
        // matches it.
        if (this.audio.audioService.getState() == PlaybackState.Paused)
        {
            Audio85703.access$6800(this.audio);
        }

        if (this.audio.playlist != null)
        {
            if (this.audio.audioService != null)
            {
                final Playlist shared = this.audio.audioService.getPlaylist();
                // A non-empty service playlist that is newer replaces the local one, and the
                // adapter is pointed at it too.
                if (shared != null && shared.size() != 0)
                {
                    // An older or equal service playlist is kept, and the local one is not pushed
                    // back.
                    if (this.audio.playlist.isOutdatedBy(shared))
                    {
                        this.audio.playlist = shared;
                        this.audio.audioService.refreshPlaylist();
                        this.audio.audioService.applyOptions(Audio85703.access$4800());
                        Audio85703.access$4800();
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
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.applyOptions(Audio85703.access$4800());
                }
                Audio85703.access$4800();
                // Work that was held back until the service connected runs now through access$7600
                // and access$7700.
                if (this.audio.playlistSyncPending)
                {
                    Audio85703.access$7600(this.audio);
                    Audio85703.access$7700(this.audio);
                }
            }
        }

        // Runs on every connect, including when no local playlist exists.
        Audio85703.access$7100(this.audio);
    }

    // ServiceConnection
    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        this.audio.serviceConnected = false;
    }
}

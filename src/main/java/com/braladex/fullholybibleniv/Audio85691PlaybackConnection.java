package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85691PlaybackConnection implements ServiceConnection
{
    final Audio85691 audio;

    Audio85691PlaybackConnection(Audio85691 audio)
    {
        this.audio = audio;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // called when the connection with the service is established
        ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
        // serviceConnected is set right after the service is stored, so the seek bar and control
        // updates below see the bound service.
        audio.audioService = binder.getService();
        audio.serviceConnected = true;

        audio.updateSeekBar();
        audio.updateControls();

        PlaybackState state = audio.audioService.getPlayerState();

        // Only a paused player gets its state restored here; for other states just the controls
        // update.
        if (state == PlaybackState.Paused)
            Audio85691.showPausedState(audio);

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // If the service has an empty playlist, this screen's playlist is given to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.setPlaylistSource(audio.getCurrentPlaylist());
            }
            else if (audio.playlist.differsFrom(servicePlaylist))
            {
                audio.playlist = servicePlaylist;
                audio.audioService.prepare();
                audio.audioService.setPlaylistSource(audio.getCurrentPlaylist());
                audio.getCurrentPlaylist();

                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }

            audio.getCurrentPlaylist();

            // List position and playback are restored only when a sync is pending, after the two
            // playlists agree.
            if (audio.needsSync)
            {
                Audio85691.restoreListState(audio);
                Audio85691.restorePlayback(audio);
            }
        }

        Audio85691.updateButtons(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // called when the connection with the service is lost
        audio.serviceConnected = false;
    }
}

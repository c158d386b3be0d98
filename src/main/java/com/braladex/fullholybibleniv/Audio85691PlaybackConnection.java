/*
 * Binds the activity to the playback service and matches up their playlists on connect. It stores
 * the service, marks it connected, refreshes the seek bar and starts the time blink if playback is
 * paused. An empty service then gets the activity's playlist. When the two playlists match, the
 * activity and its adapter adopt the service's playlist instance instead. Mode indicators are
 * refreshed last. Disconnect only clears serviceConnected and leaves the audioService reference in
 * place.
 */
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
        audio.audioService = binder.getService();
        audio.serviceConnected = true;

        audio.updateSeekBar();

        PlaybackState state = audio.audioService.getState();

        if (state == PlaybackState.Paused)
            audio.startTimeBlink();

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's, with auto-resume
            // turned off. A non-empty playlist that does not match is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(false);
            }
            else if (audio.playlist.matches(servicePlaylist))
            {
                audio.playlist = servicePlaylist;
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(false);

                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }

            // A pending sync starts the first track, once the two playlists agree.
            if (audio.needsSync)
            {
                audio.playTrack(0);
                audio.needsSync = false;
            }
        }

        audio.updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // called when the connection with the service is lost
        audio.serviceConnected = false;
    }
}

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection class for the audio service of Audio85701.
 */
final class AudioServiceConnection16 implements ServiceConnection {


    /**
     * Called when the service is bound.
     * Gets the service and refreshes the playback views.
     */
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws.
        audio.audioService = (AudioService) ((ServiceBinder)iBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio85701.refreshPlaybackView();

        // A paused service has its paused state restored in the views.
        if(audio.audioService.getState() == PlaybackState.Paused) {
            Audio85701.restorePausedState(audio);
        }

        // If a playlist was available, check the service playlist.
        if((audio.playlist != null) && (audio.audioService != null)) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service takes this activity's playlist; a non-empty one is adopted only
            // when it matches.
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                // Load the current Audio85701 playlist into the service.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaybackMode(Audio85701.getPlaybackMode());
            }
            else {
                // Just sync the playlist if they are alike.
                if(audio.playlist.matches(servicePlaylist)) {
                    // The service's instance replaces the local one so both share one playlist
                    // object.
                    audio.playlist = servicePlaylist;
                    audio.audioService.preparePlaylist();
                    audio.audioService.setPlaybackMode(Audio85701.getPlaybackMode());
                    Audio85701.getPlaybackMode();

                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio85701.getPlaybackMode();
            // A refresh deferred until the service connected is carried out now.
            if(audio.refreshPending) {
                Audio85701.reloadPlaylistData(audio);
                Audio85701.updateDisplay(audio);
            }
        }

        Audio85701.finishServiceConnect(audio);
    }

    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }

    AudioServiceConnection16(Audio85701 activity) {
        audio = activity;
    }
    final Audio85701 audio;
}

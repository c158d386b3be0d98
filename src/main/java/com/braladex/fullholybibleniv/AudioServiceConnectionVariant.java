package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection class for the audio service of Audio85702.
 */
final class AudioServiceConnectionVariant implements ServiceConnection {


    /**
     * Called when the service is bound.
     * Gets the service and refreshes the playback views.
     */
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws.
        audio.audioService = (AudioService) ((ServiceBinder)iBinder).getService();
        audio.serviceConnected = true;
        audio.syncSeekBar();

        // A paused service has its paused state restored in the views.
        if(audio.audioService.getState() == PlaybackState.Paused) {
            Audio85702.showLoadingIndicator(audio);
        }

        // If a playlist was available, check the service playlist.
        if((audio.playlist != null) && (audio.audioService != null)) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service takes this activity's playlist; a non-empty one is adopted only
            // when it matches.
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                // Load the current Audio85702 playlist into the service.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(false);
            }
            else {
                // Just sync the playlist if they are alike.
                if(audio.playlist.matches(servicePlaylist)) {
                    // The service's instance replaces the local one so both share one playlist
                    // object.
                    audio.playlist = servicePlaylist;
                    audio.audioService.updatePlaylist();
                    audio.audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // A refresh deferred until the service connected is carried out now.
            if(audio.playlistSyncPending) {
                audio.playTrackAt(0);
                audio.playlistSyncPending = false;
            }
        }

        Audio85702.updateModeIndicators(audio);
    }

    public void onServiceDisconnected(ComponentName className) {
        audio.serviceConnected = false;
    }

    AudioServiceConnectionVariant(Audio85702 activity) {
        audio = activity;
    }
    final Audio85702 audio;
}

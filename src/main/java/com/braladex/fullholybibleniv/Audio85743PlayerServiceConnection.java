package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound player service and settles which playlist the activity and the service share.
 */
final class Audio85743PlayerServiceConnection implements ServiceConnection
{
    final Audio85743 audio;

    Audio85743PlayerServiceConnection(Audio85743 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        audio.audioService = (AudioService) ((ServiceBinder)service).getService();
        audio.bound = true;

        // The seek bar is brought up to date before any state checks.
        audio.updateSeekBar();

        if(audio.audioService.getState() == PlaybackState.Paused){
            audio.progressIndicator.start();
        }

        if(audio.playlist != null && audio.audioService != null) {
            /*
             * See if the audio service has a playlist
             * that can be used instead of the local one
             */
            Playlist playlist = audio.audioService.getPlaylist();

            /* No playlist from the service? */
            if(playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.updatePlaylist();
                audio.audioService.setAutoResume(false);
            } else {
                if(audio.playlist.matches(playlist)){
                    // When replaced, the adapter is pointed at the same playlist so the rows match
                    // what the service plays.
                    audio.playlist = playlist;
                    audio.audioService.updatePlaylist();
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if(adapter != null){
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // A pending first play runs once, after the playlists are reconciled.
            if(audio.initialLoad){
                audio.playTrack(0);
                audio.initialLoad = false;
            }
        }
        /* Runs whether or not there is a player service */
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old reference.
        audio.bound = false;
    }
};

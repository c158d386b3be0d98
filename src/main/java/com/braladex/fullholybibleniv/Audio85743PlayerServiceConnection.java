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
        audio.audioServiceBound = true;

        // The listener is registered before any state checks, so callbacks made during setup are
        // not missed.
        audio.registerPlayerListener();

        Audio85743.access$4000();

        if(audio.audioService.getState() == PlaybackState.Paused){
            Audio85743.access$6800(audio);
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
                audio.audioService.start();
                audio.audioService.loadTrack(Audio85743.access$4800());
            } else {
                if(audio.playlist.shouldReplaceWith(playlist)){
                    // When replaced, the adapter is pointed at the same playlist so the rows match
                    // what the service plays.
                    audio.playlist = playlist;
                    audio.audioService.start();
                    audio.audioService.loadTrack(Audio85743.access$4800());
                    Audio85743.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if(adapter != null){
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            Audio85743.access$4800();
            // Cache work runs only when caching is enabled.
            if(audio.cacheEnabled){
                Audio85743.access$7600(audio);
                Audio85743.access$7700(audio);
            }
        }
        /* Runs whether or not there is a player service */
        Audio85743.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old reference.
        audio.audioServiceBound = false;
    }
};

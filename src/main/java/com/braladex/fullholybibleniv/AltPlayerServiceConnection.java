package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the screen and reconciles the playlists on both sides.
 */
final class AltPlayerServiceConnection implements ServiceConnection {

    final Audio85681 player;

    AltPlayerServiceConnection(Audio85681 player) {
        super();
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection only works with a service that
        // returns one.
        this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        Audio85681.access$4000();
        // When the service is paused, the screen is brought into line with that state.
        if(this.player.audioService.getState() == PlaybackState.Paused) {
            Audio85681.access$6800(this.player);
        }

        // The service's playlist is replaced only when it is null or empty. A non-empty, matching
        // service playlist is adopted instead.
        if((this.player.playlist != null) && (this.player.audioService != null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refreshPlaylist();
                this.player.audioService.setPlaylistId(Audio85681.access$4800());
            }
            else if(this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.refreshPlaylist();
                this.player.audioService.setPlaylistId(Audio85681.access$4800());
                Audio85681.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio85681.access$4800();
            // A pending sync is carried out only once the service is bound.
            if(this.player.needsSync) {
                Audio85681.access$7600(this.player);
                Audio85681.access$7700(this.player);
            }
        }

        Audio85681.access$7100(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here. audioService keeps its last reference.
        this.player.serviceBound = false;
    }
}

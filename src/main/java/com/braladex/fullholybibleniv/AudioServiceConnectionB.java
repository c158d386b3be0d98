/*
 * Links the Audio85688 owner to the playback service. On connect it stores the service, updates
 * the seek bar, starts the time blink when the service is paused, reconciles the playlists and
 * refreshes the mode indicators. On disconnect only the connected flag drops.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB implements ServiceConnection
{
    final Audio85688 owner;

    AudioServiceConnectionB(final Audio85688 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
    {
        // The cast expects a ServiceBinder; any other binder throws ClassCastException.
        this.owner.audioService = (AudioService)(((ServiceBinder)iBinder).getService());

        this.owner.serviceConnected = true;

        this.owner.updateSeekBar();

        // Visa pausläge om servicen redan är pausad.
        if(this.owner.audioService.getState() == PlaybackState.Paused)
        {
            this.owner.startTimeBlink();
        }

        refreshPlaylist();

        this.owner.updateModeIndicators();
    }

    private void refreshPlaylist()
    {
        // Does nothing unless both the owner's playlist and the service reference are set.
        if(this.owner.playlist != null && this.owner.audioService != null)
        {
            final Playlist newPlaylist = this.owner.audioService.getPlaylist();

            if(newPlaylist == null || newPlaylist.size() == 0)
            {
                // Ladda in första gång listan.
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.updatePlaylist();
                this.owner.audioService.setAutoResume(false);
            }
            else if(this.owner.playlist.matches(newPlaylist))
            {
                // If the service's list matches the owner's, the owner and the adapter take the
                // service's instance so both sides share one object. A non-matching list is left
                // as it is.
                this.owner.playlist = newPlaylist;
                this.owner.audioService.updatePlaylist();
                this.owner.audioService.setAutoResume(false);

                final PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();

                if(adapter != null)
                {
                    adapter.setPlaylist(newPlaylist);
                }
            }

            if(this.owner.needsSelectionRestore)
            {
                // Plays the first track once; clearing the flag keeps later reconnects from
                // restarting it.
                this.owner.playTrack(0);
                this.owner.needsSelectionRestore = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName)
    {
        // The audioService reference stays set; only this flag shows the link is gone.
        this.owner.serviceConnected = false;
    }
}

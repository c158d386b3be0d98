/*
 * Binds the activity to the audio service. On connect it stores the service, refreshes the seek
 * bar, reconciles the activity's playlist with the service's, starts any pending playback and
 * refreshes the shuffle and repeat indicators. On disconnect only the connected flag is cleared.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85684AudioServiceConnection implements ServiceConnection {
    final Audio85684 activity;
    Audio85684AudioServiceConnection(Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();

        // Only the Paused state starts progressController; other states leave it as it is.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressController.start();
        }
        // Playlist sync needs an activity playlist; with none, pendingPlayback also stays set.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist newlistSnapshot = activity.audioService.getPlaylist();

            if (newlistSnapshot == null || newlistSnapshot.size() == 0) {
                // The service has no playlist; hand it ours.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoResume(false);
            } else {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own list.
                if (activity.playlist.matches(newlistSnapshot)) {
                    // Adopt the service's playlist.
                    activity.playlist = newlistSnapshot;
                    activity.audioService.updatePlaylist();
                    activity.audioService.setAutoResume(false);

                    final PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(newlistSnapshot);
                    }
                }
            }
            // Pending playback starts only once the service holds the right playlist.
            if (activity.pendingPlayback) {
                // Starts track 0, then clears the flag so a later reconnect does not start it
                // again.
                activity.playTrack(0);
                activity.pendingPlayback = false;
            }
        }

        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceConnected = false;
    }
};

package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service, then reconciles its playlist with the activity's one.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio85685 activity;
    AudioServiceConnection(Audio85685 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // Marked bound before the callbacks below, which may rely on the service being set.
        activity.audioServiceBound = true;
        activity.onAudioServiceBound();

        Audio85685.updateControls();

        // A paused service means playback already exists, so the UI is restored to match it.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio85685.resumeUi(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist newlistSnapshot = activity.audioService.getPlaylist();

            // An empty or missing service playlist is replaced with ours so playback has a queue.
            if (newlistSnapshot == null || newlistSnapshot.size() == 0) {
                // The service has no playlist; hand it ours.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.onPlaylistChanged();
                activity.audioService.setQueueSource(Audio85685.getQueueSource());
            } else {
                // When the lists match, the service's instance is adopted so both sides share one
                // playlist and the adapter shows it; otherwise nothing changes.
                if (activity.playlist.matches(newlistSnapshot)) {
                    // Adopt the service's playlist.
                    activity.playlist = newlistSnapshot;
                    activity.audioService.onPlaylistChanged();
                    activity.audioService.setQueueSource(Audio85685.getQueueSource());
                    Audio85685.getQueueSource();

                    final PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(newlistSnapshot);
                    }
                }
            }
            Audio85685.getQueueSource();
            // View rebinding and progress updates start only while the activity is resumed.
            if (activity.resumed) {
                Audio85685.rebindView(activity);
                Audio85685.startUpdates(activity);
            }
        }

        // Runs in every case, even when no playlist reconciliation happened.
        Audio85685.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.audioServiceBound = false;
    }
};

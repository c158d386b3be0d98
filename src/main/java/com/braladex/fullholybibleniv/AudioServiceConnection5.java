package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection connecting to audio service. */
final class AudioServiceConnection5 implements ServiceConnection {

    final Audio85733 activity;
    AudioServiceConnection5(Audio85733 act) { activity = act; }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mAudio = (AudioService) ((ServiceBinder) service).getService();
        activity.mServiceBound = true;

        activity.updateSeekBar();

        // On a new connection, a player that is already paused makes the current time blink.
        if (activity.mAudio.getState() == PlaybackState.Paused) {
            activity.startTimeBlink();
        }

        if (activity.mPlaylist != null && activity.mAudio != null) {
            Playlist servicePlaylist = activity.mAudio.getPlaylist();

            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // If the service already holds a matching list, the activity takes the service's
                // instance and points the adapter at it. This keeps both sharing one object.
                if (activity.mPlaylist.matches(servicePlaylist)) {
                    activity.mPlaylist = servicePlaylist;
                    activity.mAudio.updatePlaylist();

                    activity.mAudio.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.mAudio.setPlaylist(activity.mPlaylist);
                activity.mAudio.updatePlaylist();

                activity.mAudio.setAutoResume(false);
            }

            // A first track put off until the service connected starts now and is then cleared, so
            // it runs only once.
            if (activity.mPendingListRefresh) {
                activity.playTrack(0);
                activity.mPendingListRefresh = false;
            }
        }

        activity.updateIndicators();
    }

    public void onServiceDisconnected(ComponentName name) {
        activity.mServiceBound = false;
    }
}

/*
 * Applies playlist-manager broadcasts to the screen it was built with. On a loaded broadcast it
 * takes the playlist from the static Audio85733_PlaylistManager.getPlaylist(), gives it the
 * screen's repeat and order settings, shows it, saves it and, when allowed, hands it to the
 * playback service. A not-loaded broadcast makes the screen expand the playlist instead. The
 * expanded broadcast goes through the same steps without saving, seek-bar or blink updates, and
 * ends by hiding the refresh progress, as an ERROR_EXPANDING error also does.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85733$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio85733 activity;

    public Audio85733$PlaylistManagerReceiver(Audio85733 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85733 activity = this.activity;
        String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.Audio85733.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Hand the new playlist to the service only if the service has
            // no playlist or plays this one.
            boolean startPlayer = false;
            // Computed before mPlaylist is replaced, so the service's playlist is compared with
            // the one the screen showed until now. With no service bound it stays false, which
            // also keeps the service calls below from running on a null mAudio.
            if (activity.mAudio != null) {
                Playlist servicePlaylist = activity.mAudio.getPlaylist();
                startPlayer = servicePlaylist == null
                        || servicePlaylist.isSamePlaylist(activity.mPlaylist);
            }

            // Read before the swap and copied onto the new playlist, so the loaded list takes the
            // screen's current repeat and play-order settings.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio85733_PlaylistManager.getPlaylist();
            // A null result from the manager leaves the screen, the saved playlist and the service
            // as they were.
            if (newPlaylist != null) {
                activity.mPlaylist = newPlaylist;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.mPlaylist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // Only this loaded path saves; the expanded path below does not.
                activity.savePlaylist();
                if (startPlayer) {
                    activity.mAudio.setPlaylist(activity.mPlaylist);
                    activity.mAudio.updatePlaylist();
                }
                activity.updateSeekBar();
                // mAudio is checked again because this runs whether or not a service is bound; the
                // time display blinks only when isPlayingPlaylist() holds and the service is
                // paused.
                if (activity.mAudio != null && activity.isPlayingPlaylist()
                        && activity.mAudio.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85733.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A playlist that could not be loaded is expanded instead.
            activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85733.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean startPlayer = false;
            if (activity.mAudio != null) {
                Playlist servicePlaylist = activity.mAudio.getPlaylist();
                startPlayer = servicePlaylist == null
                        || servicePlaylist.isSamePlaylist(activity.mPlaylist);
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio85733_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.mPlaylist = newPlaylist;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.mPlaylist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                if (startPlayer) {
                    activity.mAudio.setPlaylist(activity.mPlaylist);
                    activity.mAudio.updatePlaylist();
                }
            }
            // Runs whether or not the manager returned a playlist, so the refresh indicator is
            // cleared in both cases.
            activity.hideRefreshProgress();
        } else if ("com.braladex.fullholybibleniv.Audio85733.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Do nothing.
        } else if ("com.braladex.fullholybibleniv.Audio85733.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusName = intent.getStringExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            // A missing status is ignored, valueOf throws IllegalArgumentException for a name that
            // is not a PlaylistStatus, and every status other than ERROR_EXPANDING is left alone.
            if (statusName != null) {
                PlaylistStatus currentStatus = PlaylistStatus
                        .valueOf(statusName);
                switch (currentStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

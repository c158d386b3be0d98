/*
 * Applies playlist manager broadcasts to the owning Audio85716 object through its instance methods
 * and static helpers. A loaded or expanded playlist replaces the object's playlist, keeps its
 * repeat mode and play order, and refreshes the list and mode icons. It is handed to the audio
 * service unless that service is unbound or on another list. A not-loaded result starts expansion,
 * reported back as PLAYLIST_EXPANDED, and an ERROR with ERROR_EXPANDING status hides the refresh
 * spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85716$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio85716 activity;

    public Audio85716$PlaylistManagerReceiver(Audio85716 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // As a local it starts true on every call and is cleared only by the service tests below;
        // each broadcast runs just one action branch.
        boolean flag = true;
        String action = intent.getAction();

        if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so this reads: service null, or service list non-null and
            // different. Example: a bound service with no list keeps the flag true, while a bound
            // service on another list clears it.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                flag = false;
            }

            // Taken before the swap so the old list's settings are reapplied to the new one.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist newPlaylist = Audio85716_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio85716.syncServicePlaylist(activity, activity.playlist);
                Audio85716.refreshList(activity, activity.getListView());
                Audio85716.updateModeIcons(activity);
                activity.savePlaylist();

                // A true flag implies audioService was non-null when it was tested.
                if (flag) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                Audio85716.seekLoggingEnabled();
                activity.updateSeekBar();
                Audio85716.positionLoggingEnabled();

                // Blinking starts only for a paused service while isPlaybackActive returns true.
                if (activity.audioService != null && activity.isPlaybackActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio85716.startBlinking(activity);
                }
                Audio85716.cacheLoggingEnabled();
            }
        } else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as the loaded case, evaluated before activity.playlist is replaced so that
            // the old list is the one compared.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                flag = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist newPlaylist = Audio85716_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio85716.syncServicePlaylist(activity, activity.playlist);
                Audio85716.refreshList(activity, activity.getListView());
                Audio85716.updateModeIcons(activity);

                if (flag) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                Audio85716.cacheLoggingEnabled();
            }

            // Runs whether or not a playlist came back, so the spinner is cleared either way.
            activity.hideRefreshSpinner();
        } else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS must name a PlaylistStatus constant for valueOf; any other status changes
            // nothing.
            String status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

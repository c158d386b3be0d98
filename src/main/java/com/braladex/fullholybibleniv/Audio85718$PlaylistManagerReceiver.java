/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from Audio85718_PlaylistManager's static current playlist and given the repeat mode and play
 * order stored in preferences. It is then handed to the service and shown in the list. "Not
 * loaded" falls back to expanding from resources, and an expansion result or expansion error hides
 * the refresh spinner. Both success branches compute serviceHasPlaylistLoaded before
 * activity.playlist is replaced, because afterwards isSamePlaylist would compare against the new
 * list.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85718$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio85718 activity;

    public Audio85718$PlaylistManagerReceiver(final Audio85718 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // The service gets the new playlist if it has none or already uses this one:
            final boolean serviceHasPlaylistLoaded = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes come from preferences rather than the incoming playlist, so the user's
            // last shuffle and repeat choices override whatever the saved copy held.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playMode = activity.getPlayOrder();

            // The broadcast carries no playlist; the manager publishes it through a static field,
            // and a null there leaves the activity unchanged.
            final Playlist newPlaylist = Audio85718_PlaylistManager
                    .getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                // syncServicePlaylist carries the service's current track over to the new list,
                // matching by item and then by URI, before handing the list on.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // The loaded list is sent straight back to the manager to be saved under the same
                // cache file name.
                activity.savePlaylist();

                // Update the cached playlist for the service:
                if (serviceHasPlaylistLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updateSeekBar();
                // A track paused on this playlist gets its time label blinking again after the
                // reload.
                if ((activity.audioService != null) && activity.isPlaylistActive()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // The manager had no usable saved copy, so the playlist is rebuilt from the resource
            // arrays. The spinner this shows is hidden by PLAYLIST_EXPANDED or by an ERROR
            // carrying ERROR_EXPANDING.
            activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The service gets the new playlist if it has none or already uses this one:
            final boolean serviceHasPlaylistLoaded = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playMode = activity.getPlayOrder();

            final Playlist newPlaylist = Audio85718_PlaylistManager
                    .getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                // Unlike the loaded branch, this one does not call savePlaylist; expandPlaylist
                // has already asked the manager to save by passing SAVE_AFTER_EXPANDING.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Update the cached playlist for the service:
                if (serviceHasPlaylistLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // The spinner is hidden even when the manager published no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here; PLAYLIST_SAVED is in the filter but gets no handling. The
            // STATUS extra must name a PlaylistStatus constant, because valueOf throws for any
            // other string.
            final String statusName = intent
                    .getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                final PlaylistStatus status = PlaylistStatus
                        .valueOf(statusName);

                switch (status) {
                    // Only an expansion error hides the spinner; other error statuses leave the
                    // screen as it is.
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

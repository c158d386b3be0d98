/*
 * Applies the results of Audio85695_PlaylistManager to an Audio85695. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the same path. Each decides whether the service should get the list,
 * reads the playlist from the manager's static field and stamps the saved repeat and play-order
 * modes on it. It then syncs the list into the service, rebinds the list adapter and updates the
 * mode indicators. LOADED also saves the list and refreshes the controls, while EXPANDED hides the
 * refresh progress. NOT_LOADED falls back to expanding, and an ERROR whose status is
 * ERROR_EXPANDING hides the progress.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the results of the playlist manager service.
 */
public class Audio85695$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Every action works on this activity's playlist, service reference and views.
     */
    final Audio85695 activity;

    public Audio85695$PlaylistManagerReceiver(Audio85695 audio85695) {
        this.activity = audio85695;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // needsSet is decided before activity.playlist is replaced, so it compares against the
            // old list: it is true when the service has no playlist or holds the old one.
            boolean needsSet = false;

            // needsSet stays false while unbound, so the direct setPlaylist call further down
            // never runs without a service.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    needsSet = true;
                } else {
                    needsSet = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                }
            }

            // The saved modes override those stored with the loaded playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // The playlist arrives through the manager's static field, not the intent; null means
            // there is nothing to apply.
            Playlist parcelablePlaylist = Audio85695_PlaylistManager.getCurrentPlaylist();

            if (parcelablePlaylist != null) {
                activity.playlist = parcelablePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Because activity.playlist already points at the new list, the instance check
                // inside syncServicePlaylist compares the service's list with this new object.
                Audio85695.syncServicePlaylist(activity, activity.playlist);
                // refreshListAdapter also restores the saved scroll position, and it may start
                // track 0 when listRefreshPending is set.
                Audio85695.refreshListAdapter(activity, activity.getListView());
                Audio85695.updateModeIndicators(activity);

                // The playlist is saved right after loading, with the modes it now carries.
                activity.savePlaylist();

                if (needsSet) {
                    // needsSet can only be true when audioService was non-null, so the reference
                    // is usable here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                // This runs after the service has the list, so hasPlaylistPlaying inside it can
                // match and enable the seek bar.
                activity.refreshPlayerControls();

                if (activity.audioService != null) {
                    if (activity.hasPlaylistPlaying()) {
                        // A paused service on this playlist gets the progress indicator straight
                        // away.
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            Audio85695.startProgressIndicator(activity);
                        }
                    }
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            // Nothing could be loaded, so the playlist is expanded from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            // Set the service playlist if the service has no playlist or
            // already plays the playlist that was just expanded.

            boolean needsSet = false;

            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    needsSet = true;
                } else {
                    needsSet = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                }
            }

            // Unlike the PLAYLIST_LOADED path, this one does not call savePlaylist; the EXPAND
            // intent built by expandPlaylist already asks the manager to save after expanding.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist parcelablePlaylist = Audio85695_PlaylistManager.getCurrentPlaylist();

            if (parcelablePlaylist != null) {
                activity.playlist = parcelablePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio85695.syncServicePlaylist(activity, activity.playlist);
                Audio85695.refreshListAdapter(activity, activity.getListView());
                Audio85695.updateModeIndicators(activity);

                if (needsSet) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Progress is hidden even when no playlist was delivered.
            activity.hideProgress();
        } else if ("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Without a status extra the error has no effect, and the progress indicator stays as
            // it is.
            String status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status; only ERROR_EXPANDING has an effect, which
                // is hiding the progress.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING: activity.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

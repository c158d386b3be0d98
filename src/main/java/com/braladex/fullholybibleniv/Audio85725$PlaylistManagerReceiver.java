/*
 * Applies playlist-manager broadcasts to the list activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given the stored shuffle and repeat modes, handed to
 * the audio service and shown in the list. A failed load falls back to expanding the playlist from
 * resources, and the refresh spinner is hidden when expansion ends or fails. The receiver writes
 * the activity's fields directly and is registered only between the activity's onStart and onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85725$PlaylistManagerReceiver extends BroadcastReceiver {

    public Audio85725$PlaylistManagerReceiver(Audio85725 audioList) {
		activity = audioList;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

        if ("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it tells whether the service is
            // idle or was playing the playlist shown until now; only then is the service switched
            // below.
            boolean matchesPlayback = activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Modes come from the activity's preferences, so the loaded playlist takes the user's
            // current settings in place of whatever it carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio85725_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {

                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // syncServicePlaylist keeps the service's current track pointing at the same item
                // in the new list.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                activity.updateModeIndicators();

                // Only the load path saves here; expansion asks the manager to save through
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                
                if (matchesPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updateSeekBar();

                if (activity.audioService != null) {
                    // After a reload while the service is paused on this playlist, the time blink
                    // is restarted so the paused state still shows.
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            activity.startTimeBlink();
                        }
                    }
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // With no saved playlist, a fresh expansion is started; its result arrives later as
            // PLAYLIST_EXPANDED.
            activity.expandPlaylist();

        } else if ("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            boolean matchesPlayback = activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio85725_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {

                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                activity.updateModeIndicators();

                if (matchesPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Hidden even when no playlist came back, so the spinner never outlives the expansion.
            activity.hideProgressIndicator();
        } else if (!"com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.ERROR".equals(action)) {
                // SAVED needs no work; of the error codes, only ERROR_EXPANDING ends the refresh
                // spinner.
                String statusCodeStr = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");

                if (statusCodeStr != null) {

                    PlaylistStatus statusCode = PlaylistStatus.valueOf(statusCodeStr);

                    switch (statusCode) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    final Audio85725 activity;
}

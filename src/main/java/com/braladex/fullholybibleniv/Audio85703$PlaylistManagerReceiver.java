/*
 * Handles the playlist manager's broadcasts for the activity. A load and an expansion both end the
 * same way: the code takes the manager's current playlist and reapplies the stored repeat and
 * play-order modes. It then carries over what the service is playing, rebinds the list and
 * refreshes the indicator icons. A failed load starts an expansion instead. The loaded path also
 * saves the playlist and resyncs the seek bar, while the expanded path and an ERROR_EXPANDING
 * status hide the refresh spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85703$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio85703 audio;

    public Audio85703$PlaylistManagerReceiver(Audio85703 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            /**
             * The audio service gets the new playlist if it has none
             * or is playing the same playlist
             */
            boolean updateService = true;
            // This check runs before audio.playlist is replaced, so it compares the service's
            // playlist with the activity's previous one. Because && binds tighter than ||, it
            // reads as: no service, or a service playlist that exists and is a different playlist.
            if (audio.audioService == null || audio.audioService.getPlaylist() != null
                    && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
                updateService = false;
            }

            // The modes are read before the swap so the new playlist keeps the user's choice.
            // getRepeatMode and getPlaylistMode take them from preferences first.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();
            Playlist newPlaylist = Audio85703_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's playlist, list and service
            // untouched.
            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);

                // syncServicePlaylist may already hand the new playlist to the service, carrying
                // over its current index and playback state. It returns early when the service
                // plays an unrelated playlist.
                Audio85703.syncServicePlaylist(audio, audio.playlist);

                audio.bindPlaylistToList(audio.getListView());

                /**
                 * Update the playlist mode & repeat indicators
                 */
                Audio85703.updateModeIndicators(audio);

                // Starts a SAVE request after publishing the playlist as the manager's current
                // one.
                audio.savePlaylist();

                // updateService is true only if audioService was non-null at the check above.
                if (updateService) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.updatePlaylist();
                }

                audio.syncSeekBar();

                // A paused service playing this playlist gets the loading indicator, the same as
                // the Paused case in the audio receiver.
                if (audio.audioService != null && audio.isPlayingPlaylist()
                        && audio.audioService.getState() == PlaybackState.Paused) {
                    Audio85703.showLoadingIndicator(audio);
                }
            }
        } else if ("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist sends an EXPAND request and shows the refresh spinner. The
            // PLAYLIST_EXPANDED branch and an ERROR_EXPANDING status hide the spinner again.
            audio.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            /**
             * The audio service gets the new playlist if it has none
             * or is playing the same playlist
             */
            boolean updateService = true;
            // As above, the comparison uses the activity's playlist from before the swap.
            if (audio.audioService == null || audio.audioService.getPlaylist() != null
                    && !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();
            Playlist newPlaylist = Audio85703_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);

                Audio85703.syncServicePlaylist(audio, audio.playlist);

                /**
                 * Update the list UI
                 */
                audio.bindPlaylistToList(audio.getListView());

                /**
                 * Update the playlist mode & repeat indicators
                 */
                Audio85703.updateModeIndicators(audio);

                // Unlike the loaded branch, this one neither saves nor resyncs the seek bar; the
                // EXPAND intent already asked the manager to save after expanding.
                if (updateService) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden whether or not a playlist arrived, so it never stays on after
            // an empty result.
            audio.hideRefreshSpinner();
        } else if ("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusMessage = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            if (statusMessage != null) {
                // valueOf throws for names that aren't PlaylistStatus constants. Only
                // ERROR_EXPANDING has an effect, stopping the spinner that expandPlaylist started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                switch (status) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

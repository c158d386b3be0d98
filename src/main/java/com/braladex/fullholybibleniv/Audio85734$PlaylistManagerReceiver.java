/*
 * Turns playlist manager broadcasts into changes on one Audio85734 activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and given the repeat mode and play
 * order stored in preferences. It is then synced with the audio service and redrawn. A missing
 * saved file leads to expansion, and an expansion error only hides the refresh spinner. The
 * receiver writes the activity's package-private fields directly, so it must only receive while
 * that activity has it registered, which onStart and onStop arrange.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Applies playlist manager results to the activity. Loaded and expanded playlists get the stored
 * repeat and play order, are synced with the service and redrawn.
 */
public class Audio85734$PlaylistManagerReceiver extends BroadcastReceiver {

  /**
   * Set once in the constructor; every branch reads and replaces this activity's playlist and
   * views.
   */
  final Audio85734 activity;

  public Audio85734$PlaylistManagerReceiver(Audio85734 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Actions are compared constant-first, so a null action matches no branch and the broadcast is
    // ignored.
    String action = intent.getAction();
    if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the swap: true when the service has no playlist or has one matching the
      // old activity playlist, so the service is switched to the new one.
      boolean isPlaylistPlaying = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // Modes are read before the new playlist is adopted and then forced onto it, so any order or
      // repeat mode the loaded playlist carried is overwritten by the stored choice.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist playlist = Audio85734_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        // Syncing before the redraw lets the rows show the index and playback state copied from
        // the service.
        activity.syncServicePlaylist(activity.playlist);
        ListView list = activity.getListView();
        activity.updateListView(list);
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Only a loaded playlist is saved back; expansion already asked the manager to save.
        activity.savePlaylist();
        // Relies on the flag taken before activity.playlist was replaced, because the old playlist
        // can no longer be compared.
        if (isPlaylistPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
        activity.updateSeekBar();
        // Only a paused service on this same playlist starts the indicator here; other states
        // leave it as it was.
        if (activity.audioService != null && activity.isPlayingPlaylist()) {
          PlaybackState state = activity.audioService.getState();
          if (state == PlaybackState.Paused) {
            activity.startProgressIndicator();
          }
        }
      }
    } else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A missing saved playlist falls back to expanding from resources.
      activity.expandPlaylist();
    } else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean isPlaylistPlaying = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist playlist = Audio85734_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.playlist);
        ListView list = activity.getListView();
        activity.updateListView(list);
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        if (isPlaylistPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
      }
      // Runs even when the manager had no playlist, so the spinner shown by expandPlaylist does
      // not stay on after an expansion reply.
      activity.hideRefreshProgress();
    } else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.ERROR".equals(action)) {
      PlaylistStatus playlistStatus = null;
      String statusName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws on an unknown status name; only ERROR_EXPANDING hides the refresh
        // progress.
        playlistStatus = PlaylistStatus.valueOf(statusName);
        switch (playlistStatus) {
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

/*
 * Applies results from the playlist manager to the activity. For a loaded or expanded playlist,
 * the receiver takes the list from the manager's static current playlist and gives it the
 * activity's stored repeat mode and play order. It then syncs the list with the audio service and
 * shows it in the list view and indicators. After a load it also saves the list and refreshes the
 * seek bar. A not-loaded result starts an expansion, whose EXPANDED broadcast later returns here.
 * The end of an expansion, or an expansion error, hides the action bar spinner.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Acts upon messages coming from the playlist manager.
 */
public class Audio85726$PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * The activity whose playlist, service reference and helpers this receiver updates; it is set
   * once in the constructor.
   */
  final Audio85726 activity;
  
  public Audio85726$PlaylistManagerReceiver(Audio85726 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Is our local playlist the same as the player's list?
      boolean trackPlayerPlaylist = (activity.audioService != null) &&
        ((activity.audioService.getPlaylist() == null) ||
        (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

      // Update the playlist.
      RepeatMode repeatMode = activity.getRepeatMode();
      // getRepeatMode and getPlaylistMode read shared preferences first, so the user's last choice
      // replaces whatever the loaded list carried.
      PlayOrder playlistMode = activity.getPlaylistMode();
      // trackPlayerPlaylist is computed before activity.playlist is replaced, because it must
      // compare the service's list with the old local list. A null result skips the whole update,
      // including the save.
      Playlist t_playlist = Audio85726_PlaylistManager.getCurrentPlaylist();

      if (t_playlist != null) {
        activity.playlist = t_playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playlistMode);
        // activity.playlist must already hold the new list here, because
        // adjustAudioServicePlaylist compares the service's list with activity.playlist.
        Audio85726.adjustAudioServicePlaylist(activity, activity.playlist);
        Audio85726.refreshListAdapter(activity, activity.getListView());
        Audio85726.updateIndicators(activity);

        // Save the updated list.
        activity.savePlaylist();

        // Update the player's playlist.
        if (trackPlayerPlaylist) {
          // setPlaylist followed by updatePlaylist is the same pair the activity uses whenever it
          // hands a list to the service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
        
        activity.setSeekBarState();
        // Blinking is restarted here because setSeekBarState only updates the buttons; a paused
        // service would otherwise show a steady time.
        if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) &&
            (activity.audioService.getState() ==
            PlaybackState.Paused)) {
          Audio85726.startBlinking(activity);
        }
      }
    }

    else if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // The manager could not provide a saved list, so an expansion is requested; its result
      // arrives later as PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    }

    else if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Is our local playlist the same as the player's list?
      boolean trackPlayerPlaylist = (activity.audioService != null) &&
        ((activity.audioService.getPlaylist() == null) ||
        (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

      // Update the playlist.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playlistMode = activity.getPlaylistMode();
      // Same steps as a load, but without savePlaylist, since the expand intent already asks the
      // manager to save after expanding.
      Playlist t_playlist = Audio85726_PlaylistManager.getCurrentPlaylist();

      if (t_playlist != null) {
        activity.playlist = t_playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playlistMode);
        Audio85726.adjustAudioServicePlaylist(activity, activity.playlist);
        Audio85726.refreshListAdapter(activity, activity.getListView());
        Audio85726.updateIndicators(activity);

        // Update the player's playlist.
        if (trackPlayerPlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
      }

      // This runs even when the current playlist is null, so the spinner started by expandPlaylist
      // always stops.
      activity.hideProgress();
    }

    else if (!"com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      // Only the ERROR action reaches this branch; PLAYLIST_SAVED is registered but passes no
      // test. valueOf throws if the STATUS name is not a PlaylistStatus constant.
      String statusName = intent.getStringExtra(
              "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch(status) {
          // Only an expansion error hides the spinner; other error statuses leave it as it is.
          case ERROR_EXPANDING:
            activity.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}

/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static current playlist, given the repeat mode and play order stored in
 * preferences, synced with the audio service and shown. A not-loaded result falls back to
 * expanding, and an expansion error stops the refresh spinner. The loaded branch also writes the
 * playlist back through savePlaylist and resumes the pause blink.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85711$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio85711 activity;

  public Audio85711$PlaylistManagerReceiver(Audio85711 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean shouldPlay = true;
    String action = intent.getAction();
    if ("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // This is decided before activity.playlist is replaced, so it compares the service's
      // playlist with the one previously shown. It is also false when the service is unbound,
      // which keeps the setPlaylist calls below from running on null.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        shouldPlay = false;
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      // Reads the manager's static slot; a null result skips every update in this branch.
      Playlist loadedPlaylist = Audio85711_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListContent(this.activity.getListView());
        this.activity.updateModeIcons();
        this.activity.savePlaylist();
        if (shouldPlay)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.updatePlaylist();
        }
        this.activity.refreshSeekBar();
        // A paused service playing this list keeps the current time blinking after the reload.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused))
          this.activity.startBlinking();
      }
    }
    else if ("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.expandPlaylist();
    }
    else if ("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        shouldPlay = false;
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Audio85711_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListContent(this.activity.getListView());
        this.activity.updateModeIcons();
        if (shouldPlay)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.updatePlaylist();
        }
      }
      // The spinner is hidden even when no expanded playlist was available.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusStr = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
      if (statusStr != null)
      {
        // A non-null STATUS must name a PlaylistStatus constant, or valueOf throws; only
        // ERROR_EXPANDING has an effect here. PLAYLIST_SAVED broadcasts match no branch.
        switch (PlaylistStatus.valueOf(statusStr))
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}

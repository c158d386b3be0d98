/*
 * Binds the activity to the audio service. On connect it stores the service, refreshes the seek
 * bar and mode indicators, and reconciles the activity's playlist with the one the service holds.
 * On disconnect it only clears the bound flag.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Set up the AudioService connection.
 */
final class AudioServiceConnection10 implements ServiceConnection {
  final Audio85679 audio;

  AudioServiceConnection10(final Audio85679 audio) {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
    // The binder is cast to ServiceBinder, so this connection works only with a service that
    // returns that binder type.
    this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
    this.audio.serviceBound = true;

    // update SeekBar state whether active or not
    this.audio.updateSeekBar();

    if (this.audio.audioService.getState() == PlaybackState.Paused) {
      this.audio.startTimeBlink();
    }
    if (this.audio.playlist != null && this.audio.audioService != null) {
      final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // A non-empty service playlist that matches the local one replaces it, so the activity,
      // service and adapter share one instance. A non-matching one leaves both untouched, and an
      // empty or missing one is replaced by the local playlist.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (this.audio.playlist.matches(servicePlaylist)) {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.updatePlaylist();
          this.audio.audioService.setAutoResume(false);
          final PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.updatePlaylist();
        this.audio.audioService.setAutoResume(false);
      }

      // A pending play request starts track 0 once and is then cleared, so a later reconnect does
      // not start it again.
      if (this.audio.playWhenLoaded) {
        this.audio.playTrack(0);
        this.audio.playWhenLoaded = false;
      }
    }

    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
  }

  public final void onServiceDisconnected(ComponentName className) {
    this.audio.serviceBound = false;
  }
}

package com.braladex.fullholybibleniv;

import android.widget.Toast;

/**
 * Shows a toast when the track info could not be loaded.
 */
final class NoTrackRunnable implements Runnable {
  final Audio85683 audio;

  NoTrackRunnable(final Audio85683 audio) {
    this.audio = audio;
  }

  /**
   * Removes a dialog and shows a toast, so it must run on the main thread.
   */
  public final void run() {
    // Dialog 3 is removed before the toast so it does not stay open after a failure.
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

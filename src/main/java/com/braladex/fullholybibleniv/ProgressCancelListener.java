/*
 * On cancel of the progress dialog, calls cancel(true) on any track-info task, forgets it and its
 * item, and removes dialog 3. With no task it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancels pending track info task when dialog is canceled.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
  final Audio85683                     audio;

  ProgressCancelListener(final Audio85683 audio) {
    this.audio = audio;
  }

  public final void onCancel(final DialogInterface dialog) {
    if (this.audio.trackInfoTask != null) {
      this.audio.trackInfoTask.cancel(true);
      this.audio.trackInfoTask = null;
      this.audio.gettingTrackInfoItem = null;
      this.audio.removeDialog(3);
    }
  }
}

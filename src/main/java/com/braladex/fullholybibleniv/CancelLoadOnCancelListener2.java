/*
 * On dialog cancel, cancels any pending metadata task, nulls the task and track info item, and
 * removes dialog 3. When no task is pending, nothing happens.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Cancels pending track info task when dialog is canceled.
 */
final class CancelLoadOnCancelListener2 implements DialogInterface.OnCancelListener {
  final Audio85679                     audio;

  CancelLoadOnCancelListener2(final Audio85679 audio) {
    this.audio = audio;
  }

  public final void onCancel(final DialogInterface dialog) {
    if (this.audio.metadataTask != null) {
      this.audio.metadataTask.cancel(true);
      this.audio.metadataTask = null;
      this.audio.trackInfoItem = null;
      this.audio.removeDialog(3);
    }
  }
}

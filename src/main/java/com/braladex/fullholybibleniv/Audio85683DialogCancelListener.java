/*
 * Sets the Audio85683 screen's showingTrackInfo back to false when the dialog carrying this
 * listener is cancelled, such as by the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Resets the flag on cancel.
 */
final class Audio85683DialogCancelListener implements DialogInterface.OnCancelListener {
  final Audio85683 audio;

  Audio85683DialogCancelListener(final Audio85683 audio) {
    this.audio = audio;
  }

  public final void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}

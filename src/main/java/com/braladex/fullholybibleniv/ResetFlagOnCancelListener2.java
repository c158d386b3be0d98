/*
 * Sets showingTrackInfo to false whenever the attached dialog is canceled, for example with the
 * back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Resets the flag on cancel.
 */
final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
  final Audio85679 audio;

  ResetFlagOnCancelListener2(final Audio85679 audio) {
    this.audio = audio;
  }

  public final void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}

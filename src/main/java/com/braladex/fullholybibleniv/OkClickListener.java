/*
 * Clears the screen's showingTrackInfo flag on any click of the dialog; the button pressed is not
 * read.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

/**
 * Resets the flag on click.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
  final Audio85683 audio;

  OkClickListener(final Audio85683 audio) {
    this.audio = audio;
  }

  public final void onClick(final DialogInterface dialog, final int which) {
    audio.showingTrackInfo = false;
  }
}

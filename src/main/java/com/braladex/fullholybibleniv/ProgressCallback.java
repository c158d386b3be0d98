/*
 * Runnable for Audio85683 that drives one blink phase of currentTimeView per run, using the
 * blinkOn flag kept on the activity.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Toggles the current time view on and off to make it blink.
 * 
 */
final class ProgressCallback implements Runnable {
  final Audio85683 audio;

  ProgressCallback(final Audio85683 audio) {
    this.audio = audio;
  }

  /**
   * Each run flips the visibility once, so a blink needs two runs; nothing happens without the
   * view.
   */
  public final void run() {
    if (this.audio.currentTimeView != null) {
      if (this.audio.blinkOn) {
        // Example: with blinkOn true the view is shown and the flag becomes false; the next run
        // hides it and sets the flag true.
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE keeps the view's space in the layout, so blinking does not shift the views
        // around it.
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after use, so the next run shows the opposite state.
      this.audio.blinkOn = !this.audio.blinkOn;
    }
  }
}

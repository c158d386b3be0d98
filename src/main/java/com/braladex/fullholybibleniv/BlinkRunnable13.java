package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Toggles the current time view on and off to make it blink.
 * 
 */
final class BlinkRunnable13 implements Runnable {
  final Audio85679 audio;

  BlinkRunnable13(final Audio85679 audio) {
    this.audio = audio;
  }

  /**
   * Each run flips the visibility once, so a blink needs two runs; nothing happens without the
   * view.
   */
  public final void run() {
    if (this.audio.timeCurrentView != null) {
      if (this.audio.blinkOn) {
        this.audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after use, so the next run shows the opposite state.
      this.audio.blinkOn = !this.audio.blinkOn;
    }
  }
}

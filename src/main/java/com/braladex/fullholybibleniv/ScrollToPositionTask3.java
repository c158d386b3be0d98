/*
 * Scrolls the view to x 0 and the activity's trackInfoScrollY, using the value current at run
 * time.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Task to restore previous scroll position.
 */
final class ScrollToPositionTask3 implements Runnable {
  final Audio85678    audio;
  final ScrollView view;

  ScrollToPositionTask3(final Audio85678 audio, final ScrollView view) {
    this.audio = audio;
    this.view = view;
  }

  public final void run() {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}

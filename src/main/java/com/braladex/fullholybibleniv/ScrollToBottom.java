/*
 * Scrolls the view to the audio screen's trackInfoScrollY at x 0. The offset is read when run, so
 * changes made before then count.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Task to restore previous scroll position.
 */
final class ScrollToBottom implements Runnable {
  final Audio85683    audio;
  final ScrollView view;

  ScrollToBottom(final Audio85683 audio, final ScrollView view) {
    this.audio = audio;
    this.view = view;
  }

  public final void run() {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}

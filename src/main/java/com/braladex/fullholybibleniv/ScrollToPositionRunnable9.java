/*
 * Scrolls the given ScrollView to trackInfoScrollY of an Audio85691 with x at 0, reading the
 * offset when run, not when built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9
  implements Runnable
{
  final Audio85691 audio;
  final ScrollView scrollView;

  ScrollToPositionRunnable9(Audio85691 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}

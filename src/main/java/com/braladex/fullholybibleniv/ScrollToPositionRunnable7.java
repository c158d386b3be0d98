/*
 * Scrolls the given view to the Audio85739 screen's saved trackInfoScrollY, with x fixed at 0. The
 * offset is read when the runnable runs, not when it is created.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    final Audio85739 audio;
    final android.widget.ScrollView scrollView;

    ScrollToPositionRunnable7(Audio85739 audio, android.widget.ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

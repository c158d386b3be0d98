/*
 * Scrolls the given ScrollView to trackInfoScrollY of Audio85735, keeping x at 0. The field is
 * read when run, not when the runnable is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio85735 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Audio85735 audio, ScrollView scroll) {
        this.audio = audio;
        this.scrollView = scroll;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

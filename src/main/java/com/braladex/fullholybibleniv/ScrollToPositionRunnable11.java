/*
 * Scrolls the given ScrollView to x 0 and to audio's trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11
implements Runnable {
    final Audio85696 audio;
    final ScrollView scroller;
    ScrollToPositionRunnable11(Audio85696 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scroller = scrollView;
    }

    @Override
    public final void run() {
        this.scroller.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

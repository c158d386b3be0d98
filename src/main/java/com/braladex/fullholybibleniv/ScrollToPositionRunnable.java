/*
 * Restores the track info view to the saved trackInfoScrollY, always at horizontal offset 0. The
 * offset is read when the runnable runs, not when it is created.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Runnable to scroll to a specific position
 */
final class ScrollToPositionRunnable implements Runnable {

    final Audio85720 audio;
    final ScrollView scrollView;

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }

    ScrollToPositionRunnable(final Audio85720 audioIn, final ScrollView scrollViewIn) {
        this.audio = audioIn;
        this.scrollView = scrollViewIn;
    }
}

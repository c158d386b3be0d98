/*
 * Runnable that puts the ScrollView back at the activity's saved vertical offset.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info view, always at x 0.
 */
final class DescriptionScrollRunnable
implements Runnable {
    final Audio85697 audio;
    final ScrollView scroller;
    DescriptionScrollRunnable(Audio85697 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scroller = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs rather than when it is built, so the latest
        // saved value is used.
        this.scroller.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

/*
 * Scrolls the given view to the vertical offset kept in the activity's trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {
    final ScrollView scrollView;
    final Audio85701 audio;

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionRunnable12(Audio85701 activity, ScrollView scrollview) {
        super();
        audio = activity;
        scrollView = scrollview;
    }
}

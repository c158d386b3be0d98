package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of a scroll view.
 */
final class ScrollToPositionRunnable6 implements Runnable {
    final Audio85738 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Audio85738 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical position is restored; x is always 0. The value is read when this runs,
        // not when it is created.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

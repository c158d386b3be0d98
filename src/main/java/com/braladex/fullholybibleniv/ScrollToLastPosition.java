/*
 * Runnable that scrolls the given view to x 0 and the activity's saved trackInfoScrollY, which the
 * track-info callback resets to 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable {
    private final Audio85684 activity;
    private final ScrollView scrollView;

    ScrollToLastPosition(final Audio85684 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
};

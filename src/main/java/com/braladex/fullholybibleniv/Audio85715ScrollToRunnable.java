/*
 * Scrolls the given scroll view back to the activity's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85715ScrollToRunnable implements Runnable {
    final Audio85715 activity;
    final ScrollView scrollView;

    Audio85715ScrollToRunnable(Audio85715 audio85715, ScrollView scrollView) {
        this.activity = audio85715;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The field is read when the runnable runs, so the latest saved value is used.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

/*
 * Scrolls the given scroll view back to the activity's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85714ScrollToRunnable implements Runnable {
    final Audio85714 activity;
    final ScrollView scrollView;

    Audio85714ScrollToRunnable(Audio85714 audio85714, ScrollView scrollView) {
        this.activity = audio85714;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The field is read when the runnable runs, so the latest saved value is used.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

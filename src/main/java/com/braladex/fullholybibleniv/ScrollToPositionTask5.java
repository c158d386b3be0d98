/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * the task runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable {
    ScrollToPositionTask5(final Audio85705 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY); 
    }
    
    private final ScrollView scrollView;
    private final Audio85705 activity;
}

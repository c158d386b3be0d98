/*
 * Scrolls the view to the activity's trackInfoScrollY, read when the runnable runs rather than
 * when it is built; the horizontal offset is set to 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

class ScrollToPositionRunnable8 implements Runnable {
    
    private final Audio85740 activity;
    private final ScrollView scrollView;
    
    ScrollToPositionRunnable8(Audio85740 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

/*
 * Scrolls the given scroll view back to the screen's saved mTrackInfoScrollY, keeping the
 * horizontal position at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
	final Audio85728 activity;

	final ScrollView scrollView;

	ScrollToPositionRunnable4(final Audio85728 instance, final ScrollView scrollView) {
		this.activity = instance;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.mTrackInfoScrollY);
	}
}

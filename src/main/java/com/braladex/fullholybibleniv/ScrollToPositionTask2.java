/*
 * Scrolls the given ScrollView vertically to Audio85730's mTrackInfoScrollY, with x kept at 0. The
 * value is read at run time.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	final Audio85730 activity;
	final ScrollView scrollView;
	ScrollToPositionTask2(Audio85730 activity, ScrollView scrollView) {this.activity = activity; this.scrollView = scrollView;}
	@Override public final void run() {
		scrollView.scrollTo(0, activity.mTrackInfoScrollY);
	}
}

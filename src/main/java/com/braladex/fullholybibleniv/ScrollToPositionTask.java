/*
 * Scrolls the given ScrollView to Audio85729's saved mTrackInfoScrollY, with x fixed at 0. The
 * offset is read when the task runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio85729 activity;
	final ScrollView scrollView;
	ScrollToPositionTask(Audio85729 activity, ScrollView scrollView) {this.activity = activity; this.scrollView = scrollView;}
	@Override public final void run() {
		scrollView.scrollTo(0, activity.mTrackInfoScrollY);
	}
}

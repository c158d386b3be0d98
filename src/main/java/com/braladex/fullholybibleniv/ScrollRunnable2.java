/*
 * Scrolls the given ScrollView vertically to the activity's mTrackInfoScrollY. The offset is read
 * when run executes, not when the runnable is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/** Runnable scrolling to saved position. */
final class ScrollRunnable2 implements Runnable {

	private final ScrollView scrollView;
	final Audio85732 activity;
	ScrollRunnable2(Audio85732 act, ScrollView view) { activity = act; scrollView = view;}

	public final void run() {
		scrollView.scrollTo(0, activity.mTrackInfoScrollY);
	}
}

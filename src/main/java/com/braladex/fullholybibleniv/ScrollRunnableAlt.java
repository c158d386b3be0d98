/*
 * Moves the given ScrollView to the vertical offset in the activity's mTrackInfoScrollY, which is
 * read at run time rather than at construction.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Runnable to scroll to a saved position.
 */
final class ScrollRunnableAlt implements Runnable {

	private final ScrollView scrollView;
	final Audio85733 activity;
	ScrollRunnableAlt(Audio85733 act, ScrollView view) { activity = act; scrollView = view;}

	public final void run() {
		scrollView.scrollTo(0, activity.mTrackInfoScrollY);
	}
}

package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/**
 * Scrolls the track information view back to the saved position.
 */
final class PlayerScrollRunnable2 implements Runnable {

	/** Reference to parent activity for scroll position */
	final Audio85695 activity;

	/** ScrollView to scroll to the saved position */
	final ScrollView scrollView;

	/**
	 * Constructor that captures the activity and target ScrollView.
	 * @param activity The parent activity instance
	 * @param scrollView The ScrollView to scroll to the saved position
	 */
	PlayerScrollRunnable2(Audio85695 activity, ScrollView scrollView) {
		// The activity is kept so trackInfoScrollY is read when run, not when constructed.
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Scrolls to the saved vertical position in the track information.
	 */
	@Override
	public final void run() {
		// The horizontal offset is always 0. Only the vertical position is restored.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}

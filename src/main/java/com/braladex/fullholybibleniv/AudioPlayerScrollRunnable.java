/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY on Audio85708,
 * keeping the horizontal offset at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class AudioPlayerScrollRunnable implements Runnable {

	final Audio85708 activity;
	final ScrollView scrollView;

	AudioPlayerScrollRunnable(Audio85708 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}

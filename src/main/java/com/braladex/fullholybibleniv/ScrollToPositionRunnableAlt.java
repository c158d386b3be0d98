/*
 * Scrolls the given ScrollView to trackInfoScrollY of an Audio85692 with x at 0, reading the
 * offset when run, not when built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {

	private final Audio85692 audio;
	private final ScrollView scrollView;
	
	ScrollToPositionRunnableAlt(Audio85692 audio,
				ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

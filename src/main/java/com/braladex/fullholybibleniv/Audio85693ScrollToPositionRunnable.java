/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY with x at 0; it
 * reads the field when run, not when built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class Audio85693ScrollToPositionRunnable implements Runnable {

	private final Audio85693 audio;
	private final ScrollView scrollView;
	
	Audio85693ScrollToPositionRunnable(Audio85693 audio,
				ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

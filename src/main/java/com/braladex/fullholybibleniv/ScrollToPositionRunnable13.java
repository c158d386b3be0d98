/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the value when run executes, not when
 * the runnable is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13 implements Runnable {
	final Audio85704 audio;
	final ScrollView scrollView;

	ScrollToPositionRunnable13(Audio85704 audio, ScrollView sv) {
		this.audio = audio;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

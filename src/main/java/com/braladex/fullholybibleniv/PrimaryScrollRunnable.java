/*
 * Scrolls the given ScrollView to the vertical offset saved in Audio85688's trackInfoScrollY, with
 * the horizontal offset fixed at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {
	final Audio85688 audio;
	final ScrollView scrollView;

	PrimaryScrollRunnable(Audio85688 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

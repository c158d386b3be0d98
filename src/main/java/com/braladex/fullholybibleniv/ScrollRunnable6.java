/*
 * Scrolls the given ScrollView to the trackInfoScrollY value read at run time, keeping x at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {

	final Audio85713 audio;
	final ScrollView scrollView;

	ScrollRunnable6(Audio85713 context, ScrollView scrollview) {
		audio = context;
		scrollView = scrollview;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

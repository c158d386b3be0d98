/*
 * Scrolls the view to the saved trackInfoScrollY offset, with x kept at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
	final Audio85734 audio;
	final ScrollView view;
	
	ScrollRunnable3(Audio85734 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}

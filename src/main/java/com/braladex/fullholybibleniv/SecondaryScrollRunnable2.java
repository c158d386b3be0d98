/*
 * Scrolls the given ScrollView to trackInfoScrollY when run, keeping the horizontal offset at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/** Runnable that scrolls to last known position. */
final class SecondaryScrollRunnable2 implements Runnable {
    final Audio85700 audio;
    final ScrollView scrollView;
    SecondaryScrollRunnable2(Audio85700 audio, ScrollView scrollView) {
        this.audio = audio; this.scrollView = scrollView;
    }

		@Override
		public void run()
		{
			scrollView.scrollTo(0, audio.trackInfoScrollY);
		}
	}

/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, always with a
 * horizontal offset of 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

/** Runnable that scrolls to last known position. */
final class PrimaryScrollRunnable2 implements Runnable {
    final Audio85699 audio;
    final ScrollView scrollView;
    PrimaryScrollRunnable2(Audio85699 audio, ScrollView scrollView) {
        this.audio = audio; this.scrollView = scrollView;
    }

		@Override
		public void run()
		{
			scrollView.scrollTo(0, audio.trackInfoScrollY);
		}
	}

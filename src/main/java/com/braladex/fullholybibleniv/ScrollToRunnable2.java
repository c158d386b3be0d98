/*
 * Scrolls the given view to trackInfoScrollY, reading the offset when it runs rather than when it
 * is constructed.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable
{
	final ScrollView scrollView;
	final Audio85716 audio;

	ScrollToRunnable2(Audio85716 audio, ScrollView scrollview)
	{
		super();
		this.audio = audio;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

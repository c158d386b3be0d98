/*
 * When run, restores the ScrollView's vertical offset from Audio85712's trackInfoScrollY, keeping
 * the horizontal offset at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable
{
	final Audio85712 audio;
	final ScrollView view;
	
	ScrollToEndRunnable2(final Audio85712 a, final ScrollView sv)
	{
		audio = a;
		view = sv;
	}
	
	@Override
	public final void run()
	{
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}

/*
 * When run, sets the ScrollView's vertical position from Audio85711's trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable
{
	final Audio85711 audio;
	final ScrollView view;
	
	ScrollToEndRunnable(final Audio85711 a, final ScrollView sv)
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

/*
 * Scrolls the given ScrollView to trackInfoScrollY, keeping x at 0, and reads the field only when
 * it runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class SecondaryScrollRunnable3 implements Runnable
{
	final Audio85707 activity;
	final ScrollView scrollView;
	SecondaryScrollRunnable3( Audio85707 thisActivity,
			ScrollView scrollView )
	{
		activity = thisActivity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run()
	{
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}

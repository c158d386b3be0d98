/*
 * Scrolls the given ScrollView to trackInfoScrollY, keeping x at 0, and reads the field only when
 * it runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class PrimaryScrollRunnable3 implements Runnable
{
	final Audio85706 activity;
	final ScrollView scrollView;
	PrimaryScrollRunnable3(  Audio85706 thisActivity,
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

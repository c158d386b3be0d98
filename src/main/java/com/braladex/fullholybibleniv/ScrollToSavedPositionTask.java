/*
 * When run, scrolls the ScrollView to the activity's trackInfoScrollY at x 0, reading the value at
 * that moment.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToSavedPositionTask implements Runnable
{
	final ScrollView scrollView;
	final Audio85709 activity;

	ScrollToSavedPositionTask(Audio85709 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}

/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * run executes, not at construction.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToSavedOffsetRunnable implements Runnable
{
	final ScrollView scrollView;
	final Audio85710 activity;

	ScrollToSavedOffsetRunnable(Audio85710 activity, ScrollView scrollView)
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

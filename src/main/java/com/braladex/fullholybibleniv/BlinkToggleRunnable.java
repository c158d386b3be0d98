/*
 * On each run, flips the current time view between visible and invisible, using blinkOn as the
 * phase. It does nothing while the view is null and does not repost itself.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkToggleRunnable implements Runnable
{
	final Audio85710 activity;

	BlinkToggleRunnable(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.blinkOn)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}

package com.braladex.fullholybibleniv;

import android.view.View;

final class Audio85711BlinkRunnable implements Runnable
{
	final Audio85711 activity;

	Audio85711BlinkRunnable(Audio85711 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			// blinkOn serves as the blink phase and is flipped on each run.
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

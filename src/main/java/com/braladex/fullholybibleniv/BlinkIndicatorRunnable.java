/*
 * Each run toggles Audio85712's current-time view between visible and invisible, so repeated runs
 * make it blink.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable
{
	final Audio85712 audio;
	
	BlinkIndicatorRunnable(final Audio85712 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.timeCurrentView != null)
		{
			if (audio.blinkOn)
			{
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// The flag flips after it is applied, so the next run shows the opposite state.
			// Nothing changes while the view is null.
			audio.blinkOn = !audio.blinkOn;
		}
	}
}

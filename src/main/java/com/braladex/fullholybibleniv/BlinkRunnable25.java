/*
 * Toggles the time label between visible and invisible on each run, flipping blinkOn; a missing
 * label leaves blinkOn unchanged.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class BlinkRunnable25 implements Runnable
{
	final Audio85716 audio;

	BlinkRunnable25(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void run()
	{
		if(audio.currentTimeText != null)
		{
			if(audio.blinkOn)
				audio.currentTimeText.setVisibility(View.VISIBLE);
			else
				audio.currentTimeText.setVisibility(View.INVISIBLE);
			audio.blinkOn = !audio.blinkOn;
		}
	}
}

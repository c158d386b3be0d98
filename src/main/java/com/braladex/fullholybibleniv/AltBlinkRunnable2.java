package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * One blink step toggles the time label's visibility, using blinkOn as the toggle flag.
 */
final class AltBlinkRunnable2 implements Runnable
{
	final Audio85717 audio;

	AltBlinkRunnable2(Audio85717 audio)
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

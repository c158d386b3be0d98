package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * One blink step toggles the view's visibility. The flag is inverted after it is applied.
 */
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
		if(audio.blinkView != null)
		{
			if(audio.blinkVisible)
				audio.blinkView.setVisibility(View.VISIBLE);
			else
				audio.blinkView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

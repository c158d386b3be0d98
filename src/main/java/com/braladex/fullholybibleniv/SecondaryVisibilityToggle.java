package com.braladex.fullholybibleniv;

import android.view.View;

/** Toggles the visibility of the current time view on each run. */
final class SecondaryVisibilityToggle implements Runnable {
	final Audio85700 audio;
	SecondaryVisibilityToggle(Audio85700 audio) { this.audio = audio; }
    
		@Override
		public void run()
		{
          final View v = audio.mCurrentTimeView;
		  // Nothing happens without a view, so the flag flips only while the time view exists.
		  if (v != null) 
		  {
            if (audio.blinkOn)
            	v.setVisibility(View.VISIBLE);
            else
            	v.setVisibility(View.INVISIBLE);

            // Flipped after use, so successive runs alternate visible and invisible, making the
            // time blink.
            audio.blinkOn = !audio.blinkOn;
		  }
		}
	}

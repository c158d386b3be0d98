package com.braladex.fullholybibleniv;

import android.view.View;

/** Toggles the visibility of the current time view on each run. */
final class PrimaryVisibilityToggle implements Runnable {
	final Audio85699 audio;
	PrimaryVisibilityToggle(Audio85699 audio) { this.audio = audio; }
    
		@Override
		public void run()
		{
		  final View v = audio.timeCurrentView;
		  // Does nothing when the view is null, so blinkOn flips only while a time view
		  // exists.
		  if (v != null)
		  {
            if (audio.blinkOn)
            	v.setVisibility(View.VISIBLE);
            else
            	v.setVisibility(View.INVISIBLE);

            // Flipped after use, so successive runs alternate visible and invisible, which makes
            // the time display blink.
            audio.blinkOn = !audio.blinkOn;
		  }
		}
	}

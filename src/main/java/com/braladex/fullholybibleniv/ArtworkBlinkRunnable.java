package com.braladex.fullholybibleniv;

import android.view.View;

/**
 * Each run flips blinkOn and sets the time view to match, so repeated posts make it blink.
 */
final class ArtworkBlinkRunnable implements Runnable
{
	final Audio85707 activity;
	ArtworkBlinkRunnable( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void run()
	{
		boolean blinkOnAfter = false;
		
		if( activity.currentTimeView != null )
		{
			if( activity.blinkOn )
				activity.currentTimeView.setVisibility( View.VISIBLE );
			else
				activity.currentTimeView.setVisibility( View.INVISIBLE );
			blinkOnAfter = !activity.blinkOn;
			activity.blinkOn = blinkOnAfter;
		}
	}
}

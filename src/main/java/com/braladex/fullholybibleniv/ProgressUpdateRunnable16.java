/*
 * Copies the player's position into Audio85707's seek bar and time text, and reposts
 * activity.progressUpdater every 1000 ms while the player is playing.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable16 implements Runnable
{
	final Audio85707 activity;
	ProgressUpdateRunnable16( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void run()
	{
		if( activity.audioService != null )
		{
			if( activity.seekBar != null )
			{
				int currentPos = activity.audioService.getCurrentPosition();
				// Example: 65000 shows as whatever TimeFormatter gives for 65000, while -1 is
				// still passed to the seek bar but the text is fixed at "0:00".
				if( currentPos != -1 )
				{
					activity.seekBar.setProgress( currentPos );
					activity.setCurrentTimeText( TimeFormatter.format( currentPos ) );
				}
				else
				{
					// -1: no current position
					activity.seekBar.setProgress( currentPos );
					activity.setCurrentTimeText( "0:00" );
				}
				
				// Once playback stops nothing is reposted, so the updates stop until something
				// posts the runnable again.
				if( activity.audioService.isPlaying() )
				{
					activity.seekBar.postDelayed( activity.progressUpdater, 1000L );
				}
			}
		}
	}
}

/*
 * Copies the playback position into Audio85711's seek bar and time text, and reposts seekUpdater
 * every second while playing.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdater6 implements Runnable
{
	final Audio85711 audio;
	
	ProgressUpdater6(final Audio85711 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				final int progress = audio.audioService.getCurrentPosition();
				// A position of -1 means none is available. The bar is still given -1, and the
				// text shows 0:00.
				if (progress != -1)
				{
					audio.seekBar.setProgress(progress);
					audio.setCurrentTimeText(TimeFormatter.format(progress));
				}
				else
				{
					audio.seekBar.setProgress(progress);
					audio.setCurrentTimeText("0:00");
				}
				
				// The next tick is scheduled only while the service is playing, so a pause or stop
				// ends the updates.
				if (audio.audioService.isPlaying())
				{
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);
				}
			}
		}
	}
}

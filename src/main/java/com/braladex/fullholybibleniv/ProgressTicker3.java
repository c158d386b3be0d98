/*
 * Copies the playback position into Audio85712's seek bar and time text, and reposts
 * progressRunnable every second while playing.
 */
package com.braladex.fullholybibleniv;

final class ProgressTicker3 implements Runnable
{
	final Audio85712 audio;
	
	ProgressTicker3(final Audio85712 audio)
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
				// A position of -1 means none is available. The bar still receives -1, and the
				// text shows 0:00.
				if (progress != -1)
				{
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(TimeFormatter.format(progress));
				}
				else
				{
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}
				
				// Once playback is no longer playing, no further tick is posted, so the updates
				// stop.
				if (audio.audioService.isPlaying())
				{
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
				}
			}
		}
	}
}

/*
 * Refreshes the seek bar and time label from the service position, showing 0:00 when the position
 * is -1. It posts seekUpdater again after 1000 ms only while the service is playing, so the
 * updates stop with playback.
 */
package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable19 implements Runnable
{
	final Audio85716 audio;

	ProgressUpdateRunnable19(Audio85716 audio)
	{
		super();
		this.audio = audio;
	}

	public final void run()
	{
		if(audio.audioService == null)
			return;
		if(audio.seekBar != null)
		{
			int curPos = audio.audioService.getCurrentPosition();
			if(curPos != -1)
			{
				audio.seekBar.setProgress(curPos);
				audio.setCurrentTime(Audio85716.formatTime(curPos));
			} else
			{
				audio.seekBar.setProgress(curPos);
				audio.setCurrentTime("0:00");
			}
			if(audio.audioService.isPlaying())
				audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
		} else
		{
			Audio85716.positionLoggingEnabled();
		}
	}
}
